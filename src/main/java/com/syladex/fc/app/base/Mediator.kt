/*
 * A mediator base that owns a child coroutine scope and a container of closable disposables, and
 * runs onInit and onClose hooks around them. init and close are guarded by a flag, so repeated
 * calls in a row do nothing. Subscriptions made through subscribe or add collect in _disposables
 * and are cleared on close.
 */
package com.syladex.fc.app.base

import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.disposables.LivePropertyDisposable
import com.syladex.fc.app.properties.disposables.containers.ClosableDisposables
import com.syladex.fc.app.properties.disposables.factories.ClosableDisposablesFactory
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.plus

open class Mediator(disposableFactory: ClosableDisposablesFactory, parentCoroutineScope: CoroutineScope) {
    private var _inited = false
    private val _controlJob: CompletableJob = Job()
    /**
     * Joining the parent scope with its own Job means cancelling the parent also cancels
     * subscriptions launched here.
     */
    val _scope = parentCoroutineScope + _controlJob
    val _disposables: ClosableDisposables = disposableFactory.create()

    fun init() {
        if (!_inited) {
            _inited = true
            // Clearing first drops any disposables added before init, so each init starts from an
            // empty container.
            _disposables.clear()
            onInit()
        }
    }

    fun close() {
        if (_inited) {
            _inited = false
            // onClose runs before the clear, so hooks still see live subscriptions.
            onClose()
            _disposables.clear()
        }
    }

    open fun onInit() {}
    open fun onClose() {}

    fun add(disposable: LivePropertyDisposable) {
        _disposables.add(disposable)
    }

    fun <T> subscribe(liveProperty: LiveProperty<T>, onChange: (T) -> Unit) {
        _disposables.add(
            liveProperty.subscribe({ onChange(it) }, _scope)
        )
    }
}
