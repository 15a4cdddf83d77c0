/*
 * Shows and hides a single, lazily built SyladexProgressDialog for an activity. Every call runs on
 * the activity's lifecycleScope, so the dialog is touched on the main thread and nothing runs once
 * that scope is cancelled.
 */
package com.syladex.fc.dialogs

import android.app.Dialog

import androidx.activity.j_2
import androidx.lifecycle.lifecycleScope

import com.syladex.fc.dialogs.interfaces.IProgressDialog

import kotlinx.coroutines.launch

class ProgressDialog(activity: j_2) : IProgressDialog {
    private val _activity = activity
    private var _dialog: Dialog? = null

    override fun show(text: CharSequence) {
        _activity.lifecycleScope.launch {
            // An existing dialog is reused, so text takes effect only when the dialog is first
            // created here.
            if (_dialog == null) {
                _dialog = SyladexProgressDialog.Builder(_activity)
                    .content(null)
                    .content(text)
                    .build()
            }
            _dialog?.show()
        }
    }

    override fun show() {
        _activity.lifecycleScope.launch {
            if (_dialog == null) {
                _dialog = SyladexProgressDialog.Builder(_activity)
                    .content(null)
                    .build()
            }
            _dialog?.show()
        }
    }

    override fun dismiss() {
        _activity.lifecycleScope.launch {
            _dialog?.dismiss()
            // Clearing the field makes the next show build a fresh dialog.
            _dialog = null
        }
    }
}
