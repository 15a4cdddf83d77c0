/*
 * Base for managers that collect LiveProperty subscriptions in a disposables container tied to a
 * child coroutine scope; onCreate and onDestroy empty that container each time isCreated switches.
 */
package com.syladex.fc.mvp.base

import com.syladex.fc.mvp.disposables.LivePropertyDisposable
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.mvp.properties.LiveProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

open class GeneralManager(
    disposableFactory: ClosableDisposablesFactory,
    parentCoroutineScope: CoroutineScope) {

    private val _controlJob = Job()
    protected val _scope: CoroutineScope = CoroutineScope(context = parentCoroutineScope.coroutineContext + _controlJob)

    protected val _disposables: ClosableDisposables = disposableFactory.create()

    var isCreated: Boolean = false
        private set

    protected fun add(disposable: LivePropertyDisposable) {
        _disposables.add(disposable)
    }

    fun onCreate(){
        if (!isCreated) {
            // Only the first onCreate after construction or after onDestroy clears, so repeated
            // calls keep current subscriptions, while anything subscribed before that first call
            // is dropped.
            _disposables.clear()
        }
        isCreated = true
    }

    fun onDestroy() {
        // A second onDestroy in a row does nothing.
        if (isCreated) {
            _disposables.clear()
        }
        isCreated = false
    }

    protected fun <T> subscribe(liveProperty: LiveProperty<T>, onChange: (newValue: T) -> Unit) {
        _disposables.add(liveProperty.subscribe(onChange, _scope))
    }
}
