package com.syladex.fc.mvp.base

import com.syladex.fc.mvp.disposables.LivePropertyDisposable
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.mvp.properties.ReplayedLiveProperty
import com.syladex.fc.mvp.properties.SignalProperty
import com.syladex.fc.mvp.properties.SimpleSignalProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * create() and destroy() are idempotent, and destroy() also clears whatever subscriptions the
 * holder still has.
 */
open class PropertySubscriptionsHolder(
    private val parentCoroutineScope: CoroutineScope,
    disposableFactory: ClosableDisposablesFactory = ClosableDisposables.factory
) {
    private var _created = false
    private var _controlJob = SupervisorJob()
    protected val _disposables = disposableFactory.create()

    protected open fun onCreateHolder() {}
    protected open fun onDestroyHolder() {}

    // Child scope of the parent, bound to this holder's control job
    val scope: CoroutineScope
        // Built on each use from the current control job. With SupervisorJob, one failing child does not cancel its siblings.
        get() = CoroutineScope(parentCoroutineScope.coroutineContext + _controlJob)

    protected fun add(disposable: LivePropertyDisposable) {
        _disposables.add(disposable)
    }

    fun create() {
        if (!_created) {
            // Drops anything that was added while the holder was not created.
            _disposables.clear()
            if (!_controlJob.isActive) _controlJob = SupervisorJob()
            _created = true
            onCreateHolder()
        }
    }

    fun destroy() {
        if (_created) {
            // Runs before the clear, so subclasses can still reach their subscriptions.
            onDestroyHolder()
            _disposables.clear()
            // complete() does not cancel running children; the job ends once they finish. A later
            // create() gives scope a new job.
            _controlJob.complete()
        }
        _created = false
    }

    val isCreated: Boolean
        get() = _created

    fun <T> subscribe(property: SignalProperty<T>, onSignal: (T) -> Unit) {
        this.add(property.subscribe({ onSignal(it) }, scope))
    }

    fun subscribe(property: SimpleSignalProperty, onSignal: suspend () -> Unit) {
        this.add(property.subscribe({ onSignal() }, scope))
    }

    fun <T> subscribe(property: LiveProperty<T>, onChange: (T) -> Unit) {
        this.add(property.subscribe({ onChange(it) }, scope))
    }

    fun <T> subscribe(property: ReplayedLiveProperty<T>, onChange: (T) -> Unit) {
        this.add(property.subscribe({ onChange(it) }, scope))
    }
}
