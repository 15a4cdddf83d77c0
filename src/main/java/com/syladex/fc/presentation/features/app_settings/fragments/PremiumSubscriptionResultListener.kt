package com.syladex.fc.presentation.features.app_settings.fragments

import android.app.Dialog
import com.syladex.fc.presentation.dialogs.popup.SyladexCustomLayoutDialog

/**
 * The premium subscription info dialog has only its OK button, which closes it.
 */
class PremiumSubscriptionResultListener : SyladexCustomLayoutDialog.OnDialogClickListener {
    override fun onClick(dialog: Dialog, resultCode: Int) {
        dialog.dismiss()
    }
}
