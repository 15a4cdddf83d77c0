/*
 * Broadcasts one-off signals, with no stored value, to the subscribers present when each signal is
 * emitted. signal and signalSync emit through coroutines launched on the parent scope. Each
 * subscribe starts a collecting coroutine in the caller's scope and keeps its job in _jobs with a
 * disposable that cancels it and removes the entry. unsubscribeAll disposes every remaining
 * subscription.
 */
package com.syladex.fc.mvp.properties

import com.syladex.fc.mvp.disposables.LivePropertyDisposable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

class SignalProperty<T>(
    parentCoroutineScope: CoroutineScope
) {

    private val _parentCoroutineScope: CoroutineScope = parentCoroutineScope

    /**
     * With no replay and no buffer, a signal sent while there are no subscribers is dropped, and a
     * later subscriber never sees earlier signals. emit suspends until every current subscriber
     * can take the value, so a slow subscriber holds back the emitter.
     */
    private var _flow: MutableSharedFlow<T> = MutableSharedFlow(
        replay = 0,
        extraBufferCapacity = 0,
        onBufferOverflow = BufferOverflow.SUSPEND
    )
    private val _jobs: MutableMap<Job, LivePropertyDisposable> = mutableMapOf()

    val flow: SharedFlow<T>
        get() = _flow

    /**
     * This returns before delivery, and the launched coroutine may still be suspended in emit,
     * waiting for subscribers.
     */
    fun signal(obj: T) {
        _parentCoroutineScope.launch {
            _flow.emit(obj)
        }
    }

    /**
     * Joining the launched job makes the caller wait until emit has returned, that is, until every
     * current subscriber has taken the signal. If the parent scope is cancelled, join returns
     * without any emission.
     */
    suspend fun signalSync(obj: T) {
        _parentCoroutineScope.launch {
            _flow.emit(obj)
        }.join()
    }

    fun subscribe(
        onSignal: (value: T) -> Unit,
        coroutineScope: CoroutineScope,
        coroutineDispatcher: CoroutineDispatcher
    ): LivePropertyDisposable {
        // Nothing is delivered on start. Only signals emitted after this coroutine begins
        // collecting reach onSignal.
        val job = coroutineScope.launch(coroutineDispatcher) {
            _flow.collect { onSignal(it) }
        }

        val disposable = DisposableImplementation(this, job)
        _jobs[job] = disposable

        return disposable
    }

    fun unsubscribeAll() {
        // Iterate over a copy: dispose() removes the entry from _jobs
        _jobs.toList().forEach { (_, disposable) ->
            if (!disposable.isDisposed) {
                disposable.dispose()
            }
        }
        _jobs.clear()
    }

    fun subscribe(
        onSignal: suspend (value: T) -> Unit,
        coroutineScope: CoroutineScope
    ): LivePropertyDisposable {
        val job = coroutineScope.launch {
            _flow.collect { onSignal(it) }
        }

        val disposable = DisposableImplementation(this, job)
        _jobs[job] = disposable

        return disposable
    }

    private class DisposableImplementation<T>(
        private var property: SignalProperty<T>? = null,
        private var job: Job? = null
    ) : LivePropertyDisposable {
        /**
         * Repeated calls do nothing once both references are cleared.
         */
        override fun dispose() {
            if (job != null && property != null) {
                job?.cancel()
                property?._jobs?.remove(job)
                job = null
                property = null
            }
        }

        override val isDisposed: Boolean
            get() = job == null || property == null
    }
}
