/*
 * Holds a value and broadcasts each update through a shared flow to subscribers. Each update runs
 * in a coroutine launched in the parent scope. Each subscribe call launches a collector in the
 * caller's scope and records its job with a disposable. dispose() cancels one collector and
 * unsubscribeAll() disposes every recorded one.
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

class LiveProperty<T>(private val _parentCoroutineScope: CoroutineScope, value: T) {
    private var _value: T
    /**
     * With no replay and no extra buffer, emit suspends until every current collector takes the
     * value. A value set while nobody collects reaches no one, and late subscribers never see
     * earlier values.
     */
    private var _flow: MutableSharedFlow<T> =
        MutableSharedFlow(replay = 0, extraBufferCapacity = 0, onBufferOverflow = BufferOverflow.SUSPEND)
    /**
     * Lets unsubscribeAll reach every live subscription, since DisposableImplementation.dispose
     * removes its own entry.
     */
    private val _jobs: MutableMap<Job, LivePropertyDisposable> = mutableMapOf()
    /**
     * Holds null until the first update, so the two-argument callback can receive null as the old
     * value.
     */
    internal var _previousValue: T? = null

    init {
        _value = value
    }

    val flow: SharedFlow<T>
        get() {
            return _flow
        }

    var value: T
        get() {
            return _value;
        }
        set(value) {
            // The setter returns at once, and the getter returns the old value until this
            // coroutine has run.
            _parentCoroutineScope.launch {
                _previousValue = _value
                _value = value
                _flow.emit(value)
            }
        }

    // Updates the value without notifying subscribers
    fun setValueSilent(value: T) {
        _parentCoroutineScope.launch {
            _previousValue = _value
            _value = value
        }
    }

    suspend fun setValueSync(value: T) {
        // join waits until the emit has reached all current collectors, so the new value is
        // readable when this returns.
        _parentCoroutineScope.launch {
            _previousValue = _value
            _value = value
            _flow.emit(value)
        }.join()
    }

    fun subscribe(onChange: (T) -> Unit, coroutineScope: CoroutineScope): LivePropertyDisposable {
        val job: Job = coroutineScope.launch {
            _flow.collect {
                onChange.invoke(it)
            }
        }

        val disposable: LivePropertyDisposable = DisposableImplementation(this, job)
        _jobs.put(job, disposable)
        return disposable;
    }

    fun subscribe(onChange: (T) -> Unit, coroutineScope: CoroutineScope, coroutineDispatcher: CoroutineDispatcher): LivePropertyDisposable {
        val job: Job = coroutineScope.launch(coroutineDispatcher) {
            _flow.collect {
                onChange.invoke(it)
            }
        }

        val disposable: LivePropertyDisposable = DisposableImplementation(this, job)
        _jobs.put(job, disposable)
        return disposable;
    }

    fun subscribe(onChange: (T, T?) -> Unit, coroutineScope: CoroutineScope): LivePropertyDisposable {
        val job: Job = coroutineScope.launch {
            _flow.collect {
                // Reads _previousValue at delivery time, not when the value was emitted.
                onChange.invoke(it, _previousValue)
            }
        }

        val disposable: LivePropertyDisposable = DisposableImplementation(this, job)
        _jobs.put(job, disposable)
        return disposable;
    }

    fun unsubscribeAll() {
        // Iterate over a copy: dispose() removes its entry from _jobs
        _jobs.entries.toList().forEach { en ->
            if (!en.value.isDisposed())
                en.value.dispose()
        }
        _jobs.clear();
    }

    class DisposableImplementation<T> constructor(private var _property: LiveProperty<T>? = null, private var _job: Job? = null) : LivePropertyDisposable {
        /**
         * Counts as disposed once either reference is cleared, so an instance built with the
         * default nulls starts out disposed.
         */
        override fun isDisposed(): Boolean
            = _job == null || _property == null

        override fun dispose() {
            val job = _job;
            val property = _property;
            // Makes a second dispose call do nothing.
            if (job == null || property == null) return;
            job.cancel();
            _property?._jobs?.remove(job);
            _job = null;
            _property = null
        }

    }
}
