/*
 * Collects subscription handles so they can be released together. The companion object exposes one
 * shared factory that builds fresh, empty containers.
 */
package com.syladex.fc.app.properties.disposables.containers

import androidx.annotation.Keep
import com.syladex.fc.app.properties.disposables.LivePropertyDisposable
import com.syladex.fc.app.properties.disposables.factories.ClosableDisposablesFactory

@Keep
class ClosableDisposables  {
    private val _disposables = mutableListOf<LivePropertyDisposable>()

    @Keep
    companion object {
        // The factory is built lazily on first access and then reused for every later call.
        private val factoryDelegate by lazy { object : ClosableDisposablesFactory {
            override fun create(): ClosableDisposables {
                return ClosableDisposables()
            }
        }
        }

        val factory: ClosableDisposablesFactory
            get() = factoryDelegate
    }

    fun add(disposable: LivePropertyDisposable)
    {
        _disposables.add(disposable)
    }

    fun clear() {
        _disposables.forEach {
            // Handles already disposed elsewhere are skipped before the list is emptied.
            if (!it.isDisposed())
                it.dispose()
        }
        _disposables.clear()
    }

    fun size(): Int = _disposables.size
}
