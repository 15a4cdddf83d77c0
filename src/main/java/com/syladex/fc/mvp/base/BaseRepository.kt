/*
 * Base repository that runs its subscriptions in its own scope, built from the parent scope's
 * context, and holds their disposables in one container. An atomic flag pairs init with close, so
 * each hook runs once per cycle. Disposables are cleared before onInit and after onClosed.
 */
package com.syladex.fc.mvp.base

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.plus

import com.syladex.fc.mvp.disposables.LivePropertyDisposable
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.mvp.properties.ReplayedLiveProperty

import java.util.concurrent.atomic.AtomicBoolean

abstract class BaseRepository(
    parentCoroutineScope: CoroutineScope,
    disposableFactory: ClosableDisposablesFactory = ClosableDisposables.factory) {
    private val _controlJob = Job()
    /**
     * Job() has no parent, so adding it replaces the parent's job in the context, and cancelling
     * the parent scope does not cancel _scope.
     */
    protected val _scope = parentCoroutineScope + _controlJob
    protected val _disposables: ClosableDisposables = disposableFactory.create()
    private val _inited = AtomicBoolean(false)

    protected open fun onInit() {
    }

    protected open fun onClosed() {
    }

    fun init() {
        // A repeated init returns here without clearing or calling onInit again.
        if (!_inited.compareAndSet(false, true)) {
            return
        }

        _disposables.clear()

        onInit()

    }

    fun close() {
        // A close before init, or a second close, is ignored, and resetting the flag to false lets
        // a later init run the cycle again.
        if (!_inited.compareAndSet(true, false)) {
            return
        }

        onClosed()

        _disposables.clear()
    }

    protected fun add(disposable:  LivePropertyDisposable) {
        _disposables.add(disposable)
    }

    fun<T> subscribe(liveProperty: LiveProperty<T>, onChange: (T) -> Unit ) {
        _disposables.add(liveProperty.subscribe({ onChange(it) }, _scope))
    }

    fun<T> subscribe(liveProperty: ReplayedLiveProperty<T>, onChange: (T) -> Unit ) {
        _disposables.add(liveProperty.subscribe({ onChange(it) }, _scope))
    }
}
