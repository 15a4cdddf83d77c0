/*
 * Ties property subscriptions to an init/reset cycle: subclasses subscribe in onInit, each
 * returned disposable is kept in _disposables, and reset clears them all after onReset. The
 * _inited flag turns repeated calls into no-ops, so init, reset, init runs onInit twice, but init,
 * init runs it once.
 */
package com.syladex.fc.mvp.base

import com.syladex.fc.mvp.disposables.LivePropertyDisposable
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.mvp.properties.SignalProperty
import com.syladex.fc.mvp.properties.SimpleSignalProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

abstract class ViewModel(
    parentCoroutineScope: CoroutineScope,
    disposableFactory: ClosableDisposablesFactory = ClosableDisposables.factory
) {
    private var _inited = false
    private val _controlJob = SupervisorJob()
    /**
     * Built once from the parent context plus _controlJob; that job is never completed here, so
     * the scope outlives reset and serves the next init.
     */
    protected val _scope = CoroutineScope(parentCoroutineScope.coroutineContext + _controlJob)
    protected val _disposables = disposableFactory.create()

    protected abstract fun onInit()
    protected abstract fun onReset()

    protected fun add(disposable: LivePropertyDisposable) {
        _disposables.add(disposable)
    }

    fun init() {
        if (!_inited) {
            _inited = true
            // Drops anything subscribed before init, so only subscriptions made from onInit onward
            // are held.
            _disposables.clear()
            onInit()
        }
    }

    fun reset() {
        if (_inited) {
            // Runs before the clear, so onReset still sees the live subscriptions.
            onReset()
            _disposables.clear()
            _inited = false
        }
    }


    fun <T> subscribe(liveProperty: LiveProperty<T>, onChange: (T) -> Unit) {
        _disposables.add(liveProperty.subscribe({ onChange(it) }, _scope))
    }

    fun <T> subscribe(signalProperty: SignalProperty<T>, onSignal: (T) -> Unit) {
        _disposables.add(signalProperty.subscribe({ onSignal(it) }, _scope))
    }

    fun subscribe(simpleSignalProperty: SimpleSignalProperty, onSignal: () -> Unit) {
        _disposables.add(simpleSignalProperty.subscribe({ onSignal() }, _scope))
    }
}
