/*
 * Contract for a handle that can be disposed and asked whether it was.
 */
package com.syladex.fc.app.properties.disposables

import androidx.annotation.Keep

@Keep
interface LivePropertyDisposable
{
    fun isDisposed(): Boolean
    fun dispose()
}
