/*
 * Wraps a single SyladexProgressDialog behind IProgressDialog, building it on first show and
 * discarding it on dismiss. Every call is launched on the activity's lifecycleScope, so the dialog
 * work runs on the main thread and no longer runs once the activity's lifecycle is destroyed.
 */
package com.syladex.fc.presentation.dialogs.progress

import android.app.Dialog
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.syladex.fc.presentation.interfaces.IProgressDialog
import kotlinx.coroutines.launch

class ProgressDialog(activity: ComponentActivity) : IProgressDialog {
    private val _activity: ComponentActivity = activity
    private var _dialog: Dialog? = null

    override fun show() {
        this._activity.lifecycleScope.launch {
            if (this@ProgressDialog._dialog == null) {
                this@ProgressDialog._dialog = SyladexProgressDialog.Builder(this@ProgressDialog._activity)
                    .content(null as CharSequence?)
                    .build()
            }
            this@ProgressDialog._dialog?.show()
        }
    }

    override fun show(text: CharSequence?) {
        this._activity.lifecycleScope.launch {
            // text is applied only when a new dialog is built; while one exists, a later
            // show(text) leaves its message as it was.
            if (this@ProgressDialog._dialog == null) {
                this@ProgressDialog._dialog = SyladexProgressDialog.Builder(this@ProgressDialog._activity)
                    .content(null as CharSequence?)
                    .content(text)
                    .build()
            }
            this@ProgressDialog._dialog?.show()
        }
    }

    override fun dismiss() {
        this._activity.lifecycleScope.launch {
            this@ProgressDialog._dialog?.dismiss()
            // Clearing the reference lets the next show build a fresh dialog.
            this@ProgressDialog._dialog = null
        }
    }
}
