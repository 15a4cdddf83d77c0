/*
 * Gathers state handles so they can be disposed together. The companion object exposes one lazily
 * created factory whose create returns a new, empty container each time.
 */
package com.syladex.fc.app.properties.disposables.containers

import androidx.annotation.Keep
import com.syladex.fc.app.properties.disposables.StateDisposable
import com.syladex.fc.app.properties.disposables.factories.StateDisposableContainerFactory

@Keep
class StateDisposableContainer {
    private val _disposables = mutableListOf<StateDisposable>()

    @Keep
    companion object {
        private val factoryDelegate by lazy { object : StateDisposableContainerFactory {
            override fun create(): StateDisposableContainer {
                return StateDisposableContainer()
            }
        }
        }

        val factory: StateDisposableContainerFactory
            get() = factoryDelegate
    }

    fun add(viewDisposable: StateDisposable)
    {
        _disposables.add(viewDisposable)
    }

    fun clear() {
        _disposables.forEach {
            // Entries that are already disposed are skipped, so handles released by their owner
            // are not disposed again.
            if (!it.isDisposed())
                it.dispose()
        }
        _disposables.clear()
    }

    fun size(): Int = _disposables.size
}
