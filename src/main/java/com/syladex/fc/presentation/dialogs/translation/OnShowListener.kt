/*
 * Callback interface, notified after the translation dialog is shown.
 */
package com.syladex.fc.presentation.dialogs.translation

interface OnShowListener {
    fun onShowed()
}
