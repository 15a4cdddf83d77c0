/*
 * Holds view-state subscriptions for a create/destroy cycle on a lifecycle coroutine scope:
 * subclasses subscribe in onCreateHolder, and destroy calls onDestroyHolder and then clears them.
 * The _created flag turns repeated create calls into no-ops.
 */
package com.syladex.fc.mvp.base

import androidx.lifecycle.LifecycleCoroutineScope
import com.syladex.fc.mvp.disposables.containers.StateDisposableContainer
import com.syladex.fc.mvp.states.ViewState

open class ViewPropertiesSubscriptionHolder(lifecycleScope: LifecycleCoroutineScope) {
    private var _created = false
    private val _lifecycleScope = lifecycleScope
    private val _stateDisposable = StateDisposableContainer.factory.create()

    protected open fun onCreateHolder() {}
    protected open fun onDestroyHolder() {}

    fun create() {
        if (!_created) {
            _stateDisposable.clear()
            _created = true
            onCreateHolder()
        }
    }

    fun destroy() {
        if (_created) {
            onDestroyHolder()
            _stateDisposable.clear()
        }
        // Set outside the check, so the flag is false after any destroy call.
        _created = false
    }

    val isCreated: Boolean
        get() = _created

    protected fun <T> subscribe(viewState: ViewState<T>, onUpdate: (T) -> Unit) {
        _stateDisposable.add(viewState.subscribe({ onUpdate(it) }, _lifecycleScope))
    }
}
