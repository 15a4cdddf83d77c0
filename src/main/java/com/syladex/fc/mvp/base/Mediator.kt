/*
 * Same init/close lifecycle as the base model but standalone: subclasses subscribe to LiveProperty
 * values in _scope from onInit, and close() runs onClose before dropping those subscriptions; the
 * _inited flag turns duplicate init or close calls into no-ops.
 */
package com.syladex.fc.mvp.base

import com.syladex.fc.mvp.disposables.LivePropertyDisposable
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.mvp.properties.LiveProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

open class Mediator (
    disposableFactory: ClosableDisposablesFactory,
    parentCoroutineScope: CoroutineScope) {

    private val _controlJob = Job()
    protected val _scope: CoroutineScope = CoroutineScope(context = parentCoroutineScope.coroutineContext + _controlJob)
    protected val _disposables: ClosableDisposables = disposableFactory.create()

    private var _inited: Boolean = false

    protected fun add(disposable: LivePropertyDisposable) {
        _disposables.add(disposable)
    }

    fun close() {
        if (_inited) {
            _inited = false
            onClose()
            _disposables.clear()
        }
    }

    protected fun <T> subscribe(liveProperty: LiveProperty<T>, onChange: (newValue: T) -> Unit) {
        _disposables.add(liveProperty.subscribe(onChange, _scope))
    }

    fun init() {
        if (!_inited) {
            // Set before onInit so a nested init() call from onInit is ignored.
            _inited = true
            // Subscriptions added before init() are discarded here.
            _disposables.clear()
            onInit()
        }
    }

    protected open fun onInit() {
    }

    protected open fun onClose() {
    }
}
