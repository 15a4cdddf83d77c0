/*
 * Collects StateDisposable items so an owner can release them all with one call. The companion's
 * lazily built factory returns a new, empty container on each create call.
 */
package com.syladex.fc.mvp.disposables.containers

import com.syladex.fc.mvp.disposables.StateDisposable
import com.syladex.fc.mvp.disposables.factories.StateDisposableContainerFactory

class StateDisposableContainer {

    companion object {
        val factory: StateDisposableContainerFactory by lazy {
            object : StateDisposableContainerFactory {
                override fun create(): StateDisposableContainer {
                    return StateDisposableContainer()
                }
            }
        }
    }

    private val _disposables: MutableList<StateDisposable> = mutableListOf()

    fun add(viewDisposable: StateDisposable) {
        _disposables.add(viewDisposable)
    }

    /**
     * Disposes entries in insertion order and skips any that already report isDisposed. It then
     * empties the list, so size returns 0 and later adds start fresh.
     */
    fun clear() {
        _disposables.forEach { disposable -> if (!disposable.isDisposed) disposable.dispose() }
        _disposables.clear()
    }

    fun size(): Int = _disposables.size
}
