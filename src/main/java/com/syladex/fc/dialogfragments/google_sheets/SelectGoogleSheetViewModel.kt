/*
 * Loads the Google Sheets shown in a picker dialog, filtered by an optional search string, and
 * publishes them through observable states. onStart and onChangeSearchString both call
 * updateSheets, which runs the remote use case in the view model scope, keeps the returned paged
 * files and has updateItems work out why the list may be empty. onItemPressed reads the kept
 * files, signals the chosen entry through the shared UI states and closes the view; until a load
 * has succeeded it does nothing.
 */
package com.syladex.fc.dialogfragments.google_sheets

import kotlinx.coroutines.CoroutineScope as K_2
import U2.f_2
import U2.n_2

import com.syladex.fc.data.gdrive.GoogleSheetInfo
import com.syladex.fc.data.gdrive.PagedFiles
import com.syladex.fc.domain.providers.use_cases.UseCasesProvider
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.states.ActionState
import com.syladex.fc.mvp.states.ExtendedActionState
import com.syladex.fc.mvp.states.VisibleState
import com.syladex.fc.presentation.providers.states.UiStatesProvider

import kotlinx.coroutines.launch

class SelectGoogleSheetViewModel constructor(
    private val _uiStatesProvider: UiStatesProvider,
    private val _useCasesProvider: UseCasesProvider,
    parentCoroutineScope: K_2
) : ViewModel(parentCoroutineScope){

    val googleSheets = ExtendedActionState<GoogleSheetsInformation>(_scope)
    val progressBar = VisibleState(_scope)
    val searchText = ExtendedActionState<String>(_scope)
    val closeView = ActionState(_scope)

    /**
     * Set only by a successful load and read by onItemPressed and updateItems.
     */
    private var _pagedFiles: PagedFiles? = null
    private var _searchString:String? = null
    /**
     * Counts started loads so that older, slower loads can be recognised and dropped.
     */
    private var _loadGeneration = 0

    enum class NoSheetsReason {
        NONE, NO_AT_ALL, NO_MATCHING
    }

    data class GoogleSheetsInformation(val items: List<GoogleSheetInfo>, val noGoogleSheetsReason: NoSheetsReason)

    override fun onInit() {

    }

    fun onStart() {
        updateSheets()
    }

    fun onBackButtonPressed() {
        closeView.act()
    }

    fun onCreate() {

    }

    fun onDestroy() {

    }

    override fun onReset() {

    }

    fun onChangeSearchString(searchString: String?) {
        _searchString = searchString
        updateSheets()
    }

    fun onItemPressed(position: Int) {
        _scope.launch {
            if (_pagedFiles == null)
                return@launch

            val list = _pagedFiles!!.files
            // Positions outside the current list are ignored rather than indexing out of bounds.
            if (position in list.indices) {
                val googleSheetId = list[position]
                _uiStatesProvider.googleSheetUiStates.selectedGoogleSheetResult.signalSync(f_2.Companion.g(googleSheetId))
                closeView.act()
            }
        }
    }

    private fun updateSheets() {
        // Example: two quick search changes start loads 1 and 2; when load 1 finishes, the counter
        // is already 2, so its result is discarded.
        val generation = ++_loadGeneration
        _scope.launch {
            progressBar.show()

            val useCase = _useCasesProvider.remote.getGoogleSheets
            val result = useCase.execute(_searchString)
            // Only the most recently started load applies its result.
            if (generation != _loadGeneration)
                return@launch
            if (result is f_2.c_2) {
                _pagedFiles = result()
                updateItems()
            }
            if (result is f_2.b_2) {
                // On failure, report the error as the selection result and close the view
                val error: n_2 = result()
                _uiStatesProvider.googleSheetUiStates.selectedGoogleSheetResult.signalSync(f_2.Companion.h(error))
                closeView.act()
            }
            progressBar.hide()
        }
    }
    private fun updateItems() {
        val files = _pagedFiles

        files?.let {

            // An empty list with a null or empty search gives NO_AT_ALL, an empty list with a
            // non-empty search gives NO_MATCHING, and any file gives NONE.
            val noGoogleSheetsReason =
                if (files.files.isNotEmpty())
                    NoSheetsReason.NONE
                else {
                    if (_searchString.isNullOrEmpty())
                        NoSheetsReason.NO_AT_ALL
                    else
                        NoSheetsReason.NO_MATCHING
                }

            googleSheets.act(GoogleSheetsInformation(it.files, noGoogleSheetsReason))
        }
    }
}
