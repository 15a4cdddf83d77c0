/*
 * Broadcasts a valueless signal to subscriber coroutines through a shared flow. Each subscribe
 * launches a collector job, pairs it with a disposable and records both in a map. Disposing
 * cancels the job and drops its entry, and unsubscribeAll disposes all recorded pairs.
 */
package com.syladex.fc.app.properties

import com.syladex.fc.app.properties.disposables.LivePropertyDisposable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

class SimpleSignalProperty(private val _parentCoroutineScope: CoroutineScope) {
    /**
     * With no replay and no buffer, emit waits for every current collector, and a signal sent
     * while nobody collects is dropped rather than kept for later subscribers.
     */
    private var _flow = MutableSharedFlow<Boolean>(0, 0, BufferOverflow.SUSPEND)

    /// Collection of active subscriptions
    private val _jobs: MutableMap<Job, LivePropertyDisposable> = mutableMapOf()

    /// Access to flow
    val flow: SharedFlow<Boolean>
        get() = _flow

    fun signal()
    {
        // Launching lets non-suspending callers signal without waiting on slow collectors.
        _parentCoroutineScope.launch {
            _flow.emit(true)
        }
    }

    fun subscribe(onSignal: () -> Unit, coroutineScope: CoroutineScope, coroutineDispatcher: CoroutineDispatcher): LivePropertyDisposable {
        val job = coroutineScope.launch(coroutineDispatcher) {
            _flow.collect { value ->
                onSignal.invoke()
            }
        }
        val disposable = DisposableImplementation(this, job)
        _jobs[job] = disposable
        return disposable
    }

    fun unsubscribeAll()
    {
        // Iterate over a copy: dispose() removes the entry from _jobs
        _jobs.entries.toList().forEach { job ->
            if (!job.value.isDisposed())
                job.value.dispose()
        }
        _jobs.clear()
    }

    /**
     * Unlike the other overload, this suspending callback runs in the scope's own context.
     */
    fun subscribe(onSignal: suspend () -> Unit, coroutineScope: CoroutineScope): LivePropertyDisposable {
        val job = coroutineScope.launch {
            _flow.collect { value ->
                onSignal.invoke()
            }
        }
        val disposable = DisposableImplementation(this, job)
        _jobs[job] = disposable
        return disposable
    }

    class DisposableImplementation(
        private var property: SimpleSignalProperty? = null,
        private var job: Job? = null,
    ) : LivePropertyDisposable {
        /**
         * The default null arguments make an instance that reports itself as already disposed.
         */
        override fun isDisposed(): Boolean = job == null || property == null

        override fun dispose() {
            job?.let { currentJob ->
                property?.let {
                    currentJob.cancel()
                    it._jobs.remove(currentJob)
                    // Clearing both references makes a second dispose call do nothing.
                    job = null
                    property = null
                }
            }
        }
    }
}
