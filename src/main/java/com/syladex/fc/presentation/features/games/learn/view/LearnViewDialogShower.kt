/*
 * Shows the learn game's modal prompts with SyladexCustomLayoutDialog: a start-again or stop
 * question that answers a boolean listener, and an all-words-learned notice whose OK button and
 * optional get-premium link go to separate listeners. Both dialogs take their width limit from
 * popupInfoDialogSize, register their buttons with addClickableView, and turn the clicked view id
 * received as resultCode into a listener call.
 */
package com.syladex.fc.presentation.features.games.learn.view

import android.app.Activity
import android.app.Dialog
import android.view.View
import com.syladex.fc.R
import com.syladex.fc.presentation.dialogs.popup.SyladexCustomLayoutDialog
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.features.games.learn.interfaces.GameViewDialogShower
import com.syladex.fc.presentation.interfaces.IActionListener
import com.syladex.fc.presentation.interfaces.OnBooleanActionListener
import app.util2.Localizer
import app.util2.*

open class LearnViewDialogShower(private val _activity: Activity, private val _localizer: Localizer) : GameViewDialogShower{
    override fun askForNextRound(listener: OnBooleanActionListener) {
        // runOnUiThread runs the dialog code at once when already on the UI thread and posts it
        // otherwise, so the round-end logic may call this from any thread.
        _activity.runOnUiThread { showNextRoundDialog(listener) }
    }

    // Unlike askForNextRound, this builds and shows the dialog directly without runOnUiThread, so
    // callers need to be on the UI thread.
    override fun showDialogForAllWordsHaveLearned(listener: IActionListener, purchaseListener: IActionListener) {
        val resId = R.string.dialog_message_all_words_have_been_learned
        val mainApplication = _activity.application as MainApplication
        // Premium status is read once, while the dialog is built; it decides whether the
        // get-premium link is shown and clickable.
        val isPremium = mainApplication.provider.services.billingService.isPremium()
        val learnedAllWordsMessage = _localizer.getString(resId)
        val builder = SyladexCustomLayoutDialog.Builder(_activity)
                .restrictWidth(_activity.getResourceValue(R.dimen.popupInfoDialogSize).float)
                .layout(R.layout.dialog_next_round_one_button)
                .setResultListener(object : SyladexCustomLayoutDialog.OnDialogClickListener {
                    override fun onClick(dialog: Dialog, resultCode: Int) {
                        // resultCode is compared with the ids registered through addClickableView;
                        // any code other than the premium link falls to the else branch and calls
                        // the normal listener.
                        if (resultCode == R.id.textview_get_premium) {
                            purchaseListener.onAction()
                        } else {
                            listener.onAction()
                        }
                    }
                })
                .addClickableView(R.id.btPositive)
                .setImageResourceForView(R.id.imageview_picture, R.drawable.learned_all_words_in_category)
                .setTextForView(R.id.btPositive, _localizer.getString(R.string.dialog_ok_button))
                .setTextForView(R.id.textview_message, learnedAllWordsMessage)
        // Non-premium users get the link made visible and registered as clickable; premium users
        // get it set to GONE, so it takes no layout space and is never registered as clickable.
        val dialogBuilder = if (!isPremium) {
            builder
                    .setVisibilityForView(R.id.textview_get_premium, View.VISIBLE)
                    .addClickableView(R.id.textview_get_premium)
        } else {
            builder.setVisibilityForView(R.id.textview_get_premium, View.GONE)
        }
        val dialog = dialogBuilder.build()
        dialog.show()
    }

    private fun showNextRoundDialog(listener: OnBooleanActionListener) {
        val result = _localizer.getString(R.string.dialog_message_nextround)
        val dialog = SyladexCustomLayoutDialog.Builder(_activity)
                .restrictWidth(_activity.getResourceValue(R.dimen.popupInfoDialogSize).float)
                .layout(R.layout.dialog_next_round)
                .setResultListener(object : SyladexCustomLayoutDialog.OnDialogClickListener {
                    override fun onClick(dialog: Dialog, resultCode: Int) {
                        // Only the two registered buttons map to an answer: btPositive means start
                        // again (true) and btNegative means stop (false); any other code leaves
                        // the listener uncalled.
                        when {
                            resultCode == R.id.btPositive -> listener.onAction(true)
                            resultCode == R.id.btNegative -> listener.onAction(false)
                        }
                    }
                })
                .addClickableView(R.id.btPositive)
                .addClickableView(R.id.btNegative)
                .setImageResourceForView(R.id.imageview_picture, R.drawable.want_to_learn_words_again)
                .setTextForView(R.id.btPositive, _localizer.getString(R.string.dialog_button_startagain))
                .setTextForView(R.id.btNegative, _localizer.getString(R.string.dialog_button_stop))
                .setTextForView(R.id.textview_message, result)
                .build()
        dialog.show()
    }

}
