/*
 * Contract for a progress dialog that can be shown, optionally with text, and dismissed.
 */
package com.syladex.fc.dialogs.interfaces

interface IProgressDialog {
    fun show()
    fun show(text: CharSequence)
    fun dismiss()
}
