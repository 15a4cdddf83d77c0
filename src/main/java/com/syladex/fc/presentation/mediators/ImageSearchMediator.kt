/*
 * Shares image-search state as two LiveProperty values on the inherited _scope. The search text
 * starts as a default TextPair(), and the search result starts as a Success value.
 */
package com.syladex.fc.presentation.mediators

import com.syladex.fc.app.base.Mediator
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.disposables.containers.ClosableDisposables
import com.syladex.fc.presentation.utils.TextPair
import kotlinx.coroutines.CoroutineScope
import app.util2.Result
import app.util2.Success

class ImageSearchMediator(parentCoroutineScope: CoroutineScope) :
    Mediator(ClosableDisposables.factory, parentCoroutineScope) {
    val searchTextPair = LiveProperty(_scope, TextPair())
    val imageSearchResult = LiveProperty<Result>(_scope, Success(""))
}
