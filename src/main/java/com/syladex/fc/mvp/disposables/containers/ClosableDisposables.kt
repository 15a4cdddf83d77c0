/*
 * Collects LivePropertyDisposable items so an owner can release them all with one call. The
 * companion's lazily built factory returns a new, empty container on each create call.
 */
package com.syladex.fc.mvp.disposables.containers

import com.syladex.fc.mvp.disposables.LivePropertyDisposable
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory

class ClosableDisposables {

    companion object {
        val factory: ClosableDisposablesFactory by lazy {
            object : ClosableDisposablesFactory {
                override fun create(): ClosableDisposables {
                    return ClosableDisposables()
                }
            }
        }
    }

    private val _disposables: MutableList<LivePropertyDisposable> = mutableListOf()

    fun add(disposable: LivePropertyDisposable) {
        _disposables.add(disposable)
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
