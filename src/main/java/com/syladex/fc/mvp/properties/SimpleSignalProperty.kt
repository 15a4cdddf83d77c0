/*
 * Lets any number of subscribers react to signals that carry no data. signal() emits true into a
 * shared flow from a coroutine in the parent scope, and each subscribe() starts a coroutine that
 * collects that flow and calls its callback. The returned handle cancels that coroutine and
 * removes it from the registry that unsubscribeAll() empties.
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

/**
 * А это некий прообраз реактивной шины с одним каналом. Реализован на основе обычного SharedFlow.
 */

class SimpleSignalProperty constructor(parentCoroutineScope: CoroutineScope) {

    private val _parentCoroutineScope: CoroutineScope = parentCoroutineScope
    /**
     * With no replay and no buffer, a value emitted while nobody is collecting is dropped, and a
     * subscriber only sees signals sent after its collector has started; when collectors exist,
     * emit suspends until each one takes the value.
     */
    private val _flow: MutableSharedFlow<Boolean> = MutableSharedFlow(
        replay = 0,
        extraBufferCapacity = 0,
        BufferOverflow.SUSPEND
    )

    /**
     * Keyed by collector job so that unsubscribeAll can reach every live handle; entries leave
     * only through dispose() or clear().
     */
    private val _jobs: MutableMap<Job, LivePropertyDisposable> = mutableMapOf()

    val flow: SharedFlow<Boolean>
        get() = _flow

    /**
     * Emitting inside a launched coroutine keeps the caller from suspending while emit waits for
     * slow collectors.
     */
    fun signal() {
        _parentCoroutineScope.launch {
            _flow.emit(true)
        }
    }

    fun subscribe(
        onSignal: () -> Unit,
        coroutineScope: CoroutineScope,
        coroutineDispatcher: CoroutineDispatcher
    ): LivePropertyDisposable {
        val job = coroutineScope.launch(coroutineDispatcher) {
            _flow.collect { onSignal() }
        }
        val implementation = DisposableImplementation(this, job)
        _jobs[job] = implementation
        return implementation
    }
    fun unsubscribeAll() {
        // dispose() removes entries from _jobs, so iterate over a copy
        _jobs.values.toList().forEach {
            if (!it.isDisposed)
                it.dispose()
        }
        _jobs.clear()
    }

    /**
     * Runs the suspend callback in the scope's own context, because no dispatcher is given.
     */
    fun subscribe(onSignal: suspend () -> Unit, coroutineScope: CoroutineScope): LivePropertyDisposable {
        val job = coroutineScope.launch() {
            _flow.collect { onSignal() }
        }
        val implementation = DisposableImplementation(this, job)
        _jobs[job] = implementation
        return implementation
    }
    private class DisposableImplementation(
        private var property: SimpleSignalProperty? = null,
        private var job: Job? = null
    ): LivePropertyDisposable {

        override val isDisposed: Boolean
            get() = job == null || property == null

        /**
         * The guard turns repeated calls into no-ops; nulling both references afterwards releases
         * the property and makes isDisposed true.
         */
        override fun dispose() {
            if (job == null || property == null) return
            job?.cancel()
            property?._jobs?.remove(job)
            job = null
            property = null
        }
    }
}
