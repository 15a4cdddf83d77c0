/*
 * Single-method callback that hands a result of type T to its implementer.
 */
package com.syladex.fc.presentation.listeners

interface OnDialogResultListener<T> {
    fun onClick(result: T)
}
