/*
 * Broadcasts state values over a SharedFlow, replaying the latest value to new subscribers only
 * when replayed is true. update() queues values in an unlimited channel, and one coroutine in the
 * parent scope drains that channel into the flow in order. subscribe() collects in the caller's
 * scope and returns a disposable that is tracked in _jobs, so unsubscribeAll() can cancel every
 * collector.
 */
package com.syladex.fc.app.states

import com.syladex.fc.app.properties.disposables.StateDisposable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

@Suppress("UNCHECKED_CAST")
open class ViewState<T>(
        private val _parentCoroutineScope: CoroutineScope,
        replayed: Boolean = false
) {

    /**
     * With replay 0, a value emitted while nobody collects is lost; with replay 1, each new
     * collector first gets the latest value.
     */
    private var _flow: MutableSharedFlow<T> = MutableSharedFlow<T>(
            replay = if (replayed) 1 else 0,
            extraBufferCapacity = 0,
            onBufferOverflow = BufferOverflow.SUSPEND)

    private val _jobs: MutableMap<Job, StateDisposable> = mutableMapOf()

    private val _updates: Channel<T> = Channel(Channel.UNLIMITED)

    init {
        // The pump lives in the parent scope; after that scope is cancelled, updates still queue
        // but are never emitted.
        _parentCoroutineScope.launch {
            for (state in _updates) {
                _flow.emit(state)
            }
        }
    }

    fun subscribe(onUpdate: (data: T) -> Unit, coroutineScope: CoroutineScope): StateDisposable {
        val job = coroutineScope.launch {
            _flow.collect {
                onUpdate(it)
            }
        }
        val handler = StateDisposableImplementation(this, job)
        _jobs[job] = handler
        // Cancelling the subscriber's scope completes the job, which disposes the handler and
        // removes it from _jobs.
        job.invokeOnCompletion { handler.dispose() }
        return handler
    }

    fun unsubscribeAll() {
        // dispose() removes the handler from _jobs, so iterate over a copy
        _jobs.values.toList().forEach { handler ->
            if (!handler.isDisposed()) {
                handler.dispose()
            }
        }
        _jobs.clear()
    }

    fun update(state: T) {
        // emit can suspend until every collector takes the value, so states are queued and emitted
        // in order by a single coroutine, and update() returns at once.
        _updates.trySend(state)
    }

    class StateDisposableImplementation<T>(
            private var property: ViewState<T>? = null,
            private var job: Job? = null
    ) : StateDisposable {

        override fun dispose() {
            val job = job
            if (job == null || property == null) return

            job.cancel()

            property?._jobs?.remove(job)
            this.job = null
            this.property = null
        }

        override fun isDisposed(): Boolean {
            return job == null || property == null
        }
    }
}
