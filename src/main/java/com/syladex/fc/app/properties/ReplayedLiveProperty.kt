/*
 * Holds a current value in a state flow and passes it to subscriber coroutines. Each subscriber
 * collects the flow and first receives the current value when it starts. Writes go through the
 * setter, which emits on the parent scope rather than in place. Each subscription's job is
 * recorded against a disposable, and disposing removes that entry, so unsubscribeAll can cancel
 * whatever is still live and then empty the map.
 */
package com.syladex.fc.app.properties

import com.syladex.fc.app.properties.disposables.LivePropertyDisposable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ReplayedLiveProperty<T>(private val _parentCoroutineScope: CoroutineScope, defaultValue: T) {
    private var _flow = MutableStateFlow<T>(defaultValue)

    val flow: StateFlow<T>
        get() = _flow

    private val _jobs = LinkedHashMap<Job, LivePropertyDisposable>()

    var value: T
        get() {
            return _flow.value
        }
        set(value) {
            // The emit runs in a coroutine on the parent scope, so a read straight after setting
            // can still return the old value; being a state flow, an equal value is not passed on
            // to subscribers.
            _parentCoroutineScope.launch {
                _flow.emit(value)
            }
        }

    fun subscribe(onChange: (value: T) -> Unit, coroutineScope: CoroutineScope,
                  coroutineDispatcher: CoroutineDispatcher): LivePropertyDisposable {
        val job = coroutineScope.launch(coroutineDispatcher) {
            _flow.collect() {
                onChange(it)
            }
        }

        val disposable = DisposableImplementation(this, job)
        _jobs.set(job, disposable)
        return disposable
    }

    fun unsubscribeAll() {
        // iterate over a copy: dispose() removes its entry from _jobs
        for (entry in _jobs.entries.toList()) {
            if (entry.value.isDisposed()) continue
            entry.value.dispose()
        }
        _jobs.clear()
    }

    fun subscribe(onChange: suspend (value: T) -> Unit, coroutineScope: CoroutineScope) : LivePropertyDisposable {
        val job = coroutineScope.launch {
            _flow.collect() {
                onChange(it)
            }
        }
        val disposable = DisposableImplementation(this, job)
        _jobs.set(job, disposable)
        return disposable
    }

    class DisposableImplementation<T>(private var property: ReplayedLiveProperty<T>? = null, private var job: Job? = null) : LivePropertyDisposable {
        override fun dispose() {
            val cor = job
            // A second dispose, or one on an instance built with either argument null, returns
            // here without effect.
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
