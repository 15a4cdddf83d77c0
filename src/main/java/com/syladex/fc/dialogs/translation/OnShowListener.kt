/*
 * show calls onShowed once, right after the dialog is displayed.
 */
package com.syladex.fc.dialogs.translation

interface OnShowListener {
    fun onShowed()
}
