package com.syladex.fc.data.transfer

/**
 * Callback that receives a single result value of type T.
 */
interface OnTransferActionListener<T> {
    fun onAction(result: T)
}
