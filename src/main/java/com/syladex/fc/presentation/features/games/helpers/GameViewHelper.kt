/*
 * Shows the forget-word explanation in a one-button dialog and then hands control back to the
 * caller.
 */
package com.syladex.fc.presentation.features.games.helpers

import android.app.Activity
import app.util2.Localizer
import com.syladex.fc.R
import com.syladex.fc.presentation.dialogs.popup.OneButtonDialog
import com.syladex.fc.presentation.enums.DialogResultType

object GameViewHelper {
    /**
     * The caller's action runs only after the dialog closes, so any work that must follow the
     * message belongs in action.
     */
    fun showForgetWordButtonMessage(activity: Activity, localizer: Localizer, action: Runnable) {
        OneButtonDialog.Builder(activity)
            .content(localizer.getStringFromHtml(R.string.game_forget_word_button_message))
            .setListener(object : OneButtonDialog.Listener {
                // Runs action on every dismissal and ignores both the result type and the checkbox
                // flag.
                override fun onDismiss(result: DialogResultType, isBoxChecked: Boolean) {
                    action.run()
                }
            })
            .setButtonText(localizer.getString(R.string.dialog_ok_button))
            .build()
            .show()
    }
}
