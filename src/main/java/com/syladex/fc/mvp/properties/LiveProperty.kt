/*
 * Holds a value whose writes run in coroutines launched in the parent scope and are broadcast
 * through a shared flow. Each subscribe launches a collector in the caller's scope and registers
 * its job in _jobs with a disposable. dispose drops one entry, and unsubscribeAll cancels every
 * registered collector.
 */
package com.syladex.fc.mvp.properties

import com.syladex.fc.mvp.disposables.LivePropertyDisposable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Observable value holder: value changes are emitted through a shared flow
 * to the subscribers.
 */
class LiveProperty<T>(
        private val _parentCoroutineScope: CoroutineScope,
        value: T
) {
    /**
     * Set to the old value just before each write, so the two-argument subscriber can see what was
     * replaced.
     */
    var _previousValue: T? = null

    /**
     * Joins the launched update, so it returns only after the value is stored and emit has handed
     * it to every collector present then.
     */
    suspend fun setValueSync(value: T) {
        _parentCoroutineScope.launch {
            _previousValue = this@LiveProperty._value
            this@LiveProperty._value = value
            this@LiveProperty._flow.emit(value)
        }.join()
    }

    /**
     * Stores without emitting, so no subscriber runs; the write happens later in the launched
     * coroutine.
     */
    fun setValueSilent(value: T) {
        _parentCoroutineScope.launch {
            _previousValue = this@LiveProperty._value
            this@LiveProperty._value = value
        }
    }

    private var _value: T = value

    /**
     * With no replay and no buffer, emit suspends until every current collector takes the value,
     * and late subscribers never see earlier values.
     */
    private var _flow: MutableSharedFlow<T> = MutableSharedFlow(0, 0, BufferOverflow.SUSPEND)

    val flow: SharedFlow<T>
        get() = _flow
    var value: T
        get() = _value
        set(newValue) {
            // The setter returns at once; the getter shows the new value only after this coroutine
            // runs.
            _parentCoroutineScope.launch {
                _previousValue = _value
                _value = newValue
                _flow.emit(newValue)
            }
        }

    fun subscribe(
        onChange: (T) -> Unit,
        coroutineScope: CoroutineScope,
        coroutineDispatcher: CoroutineDispatcher
    ): LivePropertyDisposable {
        val job = coroutineScope.launch(coroutineDispatcher) {
            _flow.collect { _value ->
                onChange.invoke(_value)
            }
        }

        return DisposableImplementation(this, job).also {
            _jobs[job] = it
        }
    }

    fun subscribe(onChange: (T) -> Unit, coroutineScope: CoroutineScope): LivePropertyDisposable {
        val job = coroutineScope.launch() {
            _flow.collect { _value ->
                onChange.invoke(_value)
            }
        }

        return DisposableImplementation(this, job).also {
            _jobs[job] = it
        }
    }

    fun subscribe(
        onChange: (T, T?) -> Unit,
        coroutineScope: CoroutineScope
    ): LivePropertyDisposable {
        // _previousValue is read at delivery time, not captured when the value was emitted.
        val job = coroutineScope.launch() {
            _flow.collect { _value ->
                onChange.invoke(_value, _previousValue)
            }
        }

        return DisposableImplementation(this, job).also {
            _jobs[job] = it
        }
    }

    private val _jobs: MutableMap<Job, LivePropertyDisposable> = mutableMapOf()
    fun unsubscribeAll() {
        // dispose() removes the entry from _jobs, so iterate over a copy
        _jobs.entries.toList().forEach { job ->
            if (!job.value.isDisposed) {
                job.value.dispose()
            }
        }

        _jobs.clear()
    }

    private class DisposableImplementation<T>(
        private var property: LiveProperty<T>? = null,
        private var job: Job? = null
    ) : LivePropertyDisposable {
        override val isDisposed: Boolean get() = (job == null) || (property == null)

        /**
         * Returns early when already disposed, so repeated calls neither cancel twice nor touch
         * the map.
         */
        override fun dispose() {
            if ((job == null) || (property == null)) return
            job?.cancel()
            property?._jobs?.remove(job!!)
            job = null
            property = null
        }
    }
}
