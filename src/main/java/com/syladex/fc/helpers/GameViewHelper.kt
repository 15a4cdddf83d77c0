/*
 * Shows a one-button dialog with the forget-word button message, taking its text and button label
 * through g_2.c().
 */
package com.syladex.fc.helpers

import U2.g_2
import android.app.Activity
import com.syladex.fc.R
import com.syladex.fc.dialogs.OneButtonDialog
import com.syladex.fc.presentation.enums.DialogResultType

object GameViewHelper {
     fun showForgetWordButtonMessage(activity: Activity, action: Runnable) {
        g_2.c().let {
            OneButtonDialog.Builder(activity)
                .content(it.l(R.string.game_forget_word_button_message))
                .setListener(object: OneButtonDialog.Listener {
                    // Runs action on every dismissal, whatever the result or checkbox state.
                    override fun onDismiss(result: DialogResultType, isBoxChecked: Boolean) {
                        action.run()
                    }
                })
                .setButtonText(it.d(R.string.dialog_ok_button))
                .build()
                .show()
        }
    }
}
