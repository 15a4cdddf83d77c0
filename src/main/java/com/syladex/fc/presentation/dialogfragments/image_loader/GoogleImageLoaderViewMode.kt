/*
 * Holds the search state for the image dialog and turns user actions into results stored in
 * ImageSearchMediator. onInit takes the mediator's current TextPair. onStart, direction changes
 * and custom text each push that pair's current string through searchText. onSuccess and onError
 * write a Success or a FailureResult to imageSearchResult and then fire closeSignal, so both
 * outcomes end the dialog.
 */
package com.syladex.fc.presentation.dialogfragments.image_loader

import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.ExtendedActionState
import com.syladex.fc.presentation.mediators.ImageSearchMediator
import com.syladex.fc.presentation.utils.TextPair

import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Logger
import app.util2.Success
import app.util2.hasText

import kotlinx.coroutines.CoroutineScope

class GoogleImageLoaderViewMode (
    log: Logger,
    imageSearchMediator: ImageSearchMediator,
    parentCoroutineScope: CoroutineScope
): ViewModel(parentCoroutineScope) {
    private val _imageSearchMediator = imageSearchMediator
    private val _log = log
    /**
     * Replaced in onInit by the object held in the mediator, so set, enable and getNext below
     * change that object.
     */
    private var _searchTextPair = TextPair()
    val searchText = ExtendedActionState<String>(scope)
    val closeSignal = ActionState(scope)

    private fun onSearchTextChanged() {
        // A null string is emitted as "", which the dialog reports as a missing search word.
        searchText.act(_searchTextPair.getString().orEmpty())
    }

    override fun onInit() {
        _searchTextPair = _imageSearchMediator.searchTextPair.value
    }

    override fun onReset() {

    }

    fun onCreate() {
        init()
    }

    fun onStart() {
        onSearchTextChanged()
    }

    fun onDestroy() {
        reset()
    }

    fun onError(error: String) {
        val result = FailureResult(
            error = ErrorDetails(error, null)
        )

        // The result is written before closeSignal fires, so it is already in place when the
        // dialog dismisses.
        _imageSearchMediator.imageSearchResult.value = result
        closeSignal.act()
    }

    fun onSuccess(url: String) {
        val result = Success(url)
        _imageSearchMediator.imageSearchResult.value = result
        closeSignal.act()
    }

    fun onCloseButtonPressed() {
        this.closeSignal.act()
    }


    fun onChangeDirectionPressed() {
        // With an empty pair nothing is emitted, so the page currently shown stays loaded.
        if (!_searchTextPair.isEmpty()) {
            _searchTextPair.getNext()
            onSearchTextChanged()
        }
    }

    fun onChangeSearchingString(text: String) {
        if (text.hasText()) {
            // The text is stored under CUSTOM and enabled before emitting, so getString returns
            // the typed search.
            _searchTextPair.set(TextPair.Index.CUSTOM, text)
            _searchTextPair.enable(TextPair.Index.CUSTOM)
            onSearchTextChanged()
        }
    }
}
