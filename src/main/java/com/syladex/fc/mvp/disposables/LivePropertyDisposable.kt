/*
 * Contract for a releasable item that reports whether release already happened.
 */
package com.syladex.fc.mvp.disposables

interface LivePropertyDisposable {
    val isDisposed: Boolean
    fun dispose()
}
