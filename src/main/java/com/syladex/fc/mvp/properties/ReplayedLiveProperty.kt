/*
 * Holds a current value that subscribers receive first and then on every later change, backed by a
 * MutableStateFlow. setValue emits through a coroutine launched on the parent scope. Each
 * subscribe starts a collecting coroutine in the caller's scope and records its job in _jobs,
 * paired with a disposable that cancels the job and removes the entry.
 */
package com.syladex.fc.mvp.properties

import com.syladex.fc.mvp.disposables.LivePropertyDisposable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ReplayedLiveProperty<T>(
    private val _parentCoroutineScope: CoroutineScope,
    defaultValue: T
) {

    /**
     * StateFlow conflates values and skips one equal to the current value, so subscribers can miss
     * intermediate values, and setting an equal value notifies no one.
     */
    private var _flow: MutableStateFlow<T> = MutableStateFlow(defaultValue)
    private val _jobs: MutableMap<Job, LivePropertyDisposable> = mutableMapOf()

    val value: T
        get() = _flow.value

    val flow: StateFlow<T>
        get() = _flow

    /**
     * The emit runs in a launched coroutine, so value may still return the old value right after
     * this call. If the parent scope is cancelled, the value is never set.
     */
    fun setValue(obj: T) {
        _parentCoroutineScope.launch {
            _flow.emit(obj)
        }
    }

    fun subscribe(
        onChange: (value: T) -> Unit,
        coroutineScope: CoroutineScope,
        coroutineDispatcher: CoroutineDispatcher
    ): LivePropertyDisposable {
        // Collection starts with the current value, so onChange fires at once with it. The job
        // runs until cancelled, because collecting a StateFlow never completes.
        val job = coroutineScope.launch(coroutineDispatcher) {
            _flow.collect { onChange(it) }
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
        onChange: suspend (value: T) -> Unit,
        coroutineScope: CoroutineScope
    ): LivePropertyDisposable {
        val job = coroutineScope.launch {
            _flow.collect { onChange(it) }
        }

        val disposable = DisposableImplementation(this, job)
        _jobs[job] = disposable

        return disposable
    }

    private class DisposableImplementation<T>(
        private var property: ReplayedLiveProperty<T>? = null,
        private var job: Job? = null
    ) : LivePropertyDisposable {
        /**
         * The guard makes a second call do nothing. Clearing both references makes isDisposed true
         * and drops the link back to the property.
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
