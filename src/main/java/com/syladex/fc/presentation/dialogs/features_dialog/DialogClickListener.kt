/*
 * Dismisses the dialog and then calls the listener's onClick, so the dialog closes before the
 * callback runs.
 */
package com.syladex.fc.presentation.dialogs.features_dialog

import android.app.Dialog
import android.view.View

import com.syladex.fc.presentation.listeners.OnDialogListener

class DialogClickListener(val dialog: Dialog, val listener: OnDialogListener) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
        listener.onClick()
    }
}
