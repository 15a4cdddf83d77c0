/*
 * Single-method callback that passes no data back to the caller.
 */
package com.syladex.fc.presentation.listeners

interface OnDialogListener {
    fun onClick()
}
