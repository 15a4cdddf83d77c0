/*
 * Broadcasts one-off signals to subscriber coroutines through a shared flow that keeps no replay
 * and no buffer. A signal emitted while nobody is collecting is dropped, and a subscriber only
 * sees signals emitted after its collector has started running. Signals are sent through the
 * parent scope, either fire-and-forget or awaited. Each subscription's job is tracked against a
 * disposable so unsubscribeAll can cancel the rest.
 */
package com.syladex.fc.app.properties

import com.syladex.fc.app.properties.disposables.LivePropertyDisposable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

class SignalProperty<T>(parentCoroutineScope: CoroutineScope) {
    private val _parentCoroutineScope = parentCoroutineScope
    /**
     * Replay 0 and buffer 0 with SUSPEND mean an emit waits until every current collector has
     * received the value.
     */
    private var _flow = MutableSharedFlow<T>(0, 0, BufferOverflow.SUSPEND);

    val flow: SharedFlow<T>
        get() = _flow

    private val _jobs = LinkedHashMap<Job, LivePropertyDisposable>()

    fun signal(value: T) {
        _parentCoroutineScope.launch {
            _flow.emit(value)
        }
    }

    /**
     * Joins the launched emit, so this returns only after every subscriber collecting at that
     * moment has received the value, or at once if there are none.
     */
    public suspend fun signalSync(value: T) {
        _parentCoroutineScope.launch {
            _flow.emit(value)
        }.join()
    }

    fun subscribe(onSignal: suspend (value: T) -> Unit, coroutineScope: CoroutineScope): LivePropertyDisposable {
        val job = coroutineScope.launch {
            _flow.collect() {
                onSignal(it)
            }
        }

        val disposable = SignalProperty.DisposableImplementation(this, job)
        _jobs.set(job, disposable)
        return disposable
    }

    fun unsubscribeAll()
    {
        // iterate over a copy: dispose() removes its entry from _jobs
        for (entry in _jobs.entries.toList()) {
            if (entry.value.isDisposed()) continue
            entry.value.dispose()
        }
        _jobs.clear()
    }

    fun subscribe(onSignal: (value: T) -> Unit, coroutineScope: CoroutineScope,
                  coroutineDispatcher: CoroutineDispatcher): LivePropertyDisposable {
        val job = coroutineScope.launch(coroutineDispatcher) {
            _flow.collect() {
                onSignal(it)
            }
        }

        val disposable = SignalProperty.DisposableImplementation(this, job)
        _jobs.set(job, disposable)
        return disposable
    }

    class DisposableImplementation<T>(private var property: SignalProperty<T>? = null, private var job: Job? = null) : LivePropertyDisposable {
        override fun dispose() {
            val cor = job
            // Repeated calls return here, since the first call sets both fields to null.
            if (cor == null || property == null) return
            cor.cancel()
            property?._jobs?.remove(cor)
            job = null
            property = null
        }

        override fun isDisposed(): Boolean {
            return job == null || property == null
        }
    }
}
