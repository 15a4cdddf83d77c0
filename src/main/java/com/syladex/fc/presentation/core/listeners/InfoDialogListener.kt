/*
 * Callbacks for an info dialog's purchase and later choices; each passes the dialog's
 * don't-show-again flag.
 */
package com.syladex.fc.presentation.core.listeners

interface InfoDialogListener {
    fun onPurchaseListener(notShowDialogAgain: Boolean)
    fun onLaterListener(notShowDialogAgain: Boolean)
}
