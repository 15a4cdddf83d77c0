/*
 * Callbacks for a dialog's purchase and later choices, each carrying the don't-show-again flag.
 */
package com.syladex.fc.helpers.premium

interface InfoDialogListener {
    fun onPurchaseListener(notShowDialogAgain: Boolean)
    fun onLaterListener(notShowDialogAgain: Boolean)
}
