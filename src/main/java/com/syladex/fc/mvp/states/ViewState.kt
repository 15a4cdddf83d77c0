package com.syladex.fc.mvp.states

import com.syladex.fc.mvp.disposables.StateDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

open class ViewState<T>(
    private val parentCoroutineScope: CoroutineScope,
    replayed: Boolean = false
) {

    /**
     * Replay 1 hands the latest value to each new subscriber; with 0, updates sent while nobody
     * collects are lost.
     */
    private var _flow = MutableSharedFlow<T>(if (replayed) 1 else 0, onBufferOverflow = BufferOverflow.SUSPEND)
    private val _jobs = mutableMapOf<Job, StateDisposable>()
    private val _updates = Channel<T>(Channel.UNLIMITED)

    init {
        parentCoroutineScope.launch {
            for (state in _updates) {
                _flow.emit(state)
            }
        }
    }

    /**
     * Subscribes to the property
     * @param onUpdate A function to invoke when property is updated.
     * @param coroutineScope A CoroutineScope in which the subscription will be running.
     * @return A Disposable object. Use dispose() function to unsubscribe.
     */
    fun subscribe(onUpdate: (T) -> Unit, coroutineScope: CoroutineScope): StateDisposable {
        // Collection runs until the job is cancelled by dispose() or by cancelling coroutineScope.
        val job = coroutineScope.launch {
            _flow.collect { onUpdate(it) }
        }
        return StateDisposableImplementation(this, job).apply {
            _jobs[job] = this
            job.invokeOnCompletion { dispose() }
        }
    }

    fun unsubscribeAll() {
        // dispose() removes entries from _jobs, so iterate over a copy
        _jobs.values.toList().forEach {
            if(!it.isDisposed)
                it.dispose()
        }
        _jobs.clear()
    }


    /**
     * Queues the state for the one coroutine that emits them in order, so callers never suspend;
     * nothing is emitted once the parent scope is cancelled.
     */
    fun update(state: T) {
        _updates.trySend(state)
    }

    private class StateDisposableImplementation<T>(
        private var property: ViewState<T>? = null,
        private var job: Job? = null
    ): StateDisposable {
        override val isDisposed: Boolean get() {
            return job == null || property == null
        }

        /**
         * Second and later calls do nothing; clearing both references marks it disposed.
         */
        override fun dispose() {
            val prop = property
            val localJob = job
            if(localJob != null && prop != null) {
                localJob.cancel()
                prop._jobs.remove(localJob)
                job = null
                property = null
            }
        }

    }
}
