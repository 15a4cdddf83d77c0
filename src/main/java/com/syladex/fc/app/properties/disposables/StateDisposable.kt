/*
 * Disposal contract with the same shape, held by the state disposable container.
 */
package com.syladex.fc.app.properties.disposables

import androidx.annotation.Keep

@Keep
interface StateDisposable
{
    fun isDisposed(): Boolean
    fun dispose()
}
