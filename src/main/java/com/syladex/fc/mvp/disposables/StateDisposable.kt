/*
 * Same release contract, held by StateDisposableContainer rather than ClosableDisposables.
 */
package com.syladex.fc.mvp.disposables

interface StateDisposable {
    fun dispose()
    val isDisposed: Boolean
}
