/*
 * Shows the simple-mode popup saying all of today's words are learned. It is built with
 * SyladexCustomLayoutDialog from a one-button layout with a picture, message and OK text. The
 * builder's result listener sends the premium link's result to purchaseListener and every other
 * result to listener. The premium link is shown and made clickable only for users without premium,
 * which is checked through the application's billing service when the dialog is built.
 */
package com.syladex.fc.presentation.features.games.simple_mode.views

import android.app.Activity
import android.view.View

import app.util2.Localizer
import app.util2.getResourceValue

import com.syladex.fc.R
import com.syladex.fc.presentation.dialogs.popup.SyladexCustomLayoutDialog
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.features.games.learn.view.LearnViewDialogShower
import com.syladex.fc.presentation.interfaces.IActionListener

class SimpleViewDialogShower(private val _activity: Activity, private val _localizer: Localizer) : LearnViewDialogShower(_activity, _localizer) {
    override fun showDialogForAllWordsHaveLearned(
        listener: IActionListener,
        purchaseListener: IActionListener
    ) {
        // Requires the activity's application to be MainApplication, or the cast throws.
        val isPremium = (_activity.application as MainApplication).provider.services.billingService.isPremium();
        val message = _localizer.getString(R.string.dialog_message_all_words_today_have_been_learned)
        SyladexCustomLayoutDialog.Builder(_activity)
                .restrictWidth(_activity.getResourceValue(R.dimen.popupInfoDialogSize).float)
                .layout(R.layout.dialog_next_round_one_button)
                .setResultListener { dialog, resultCode ->
                    if (resultCode == R.id.textview_get_premium) {
                purchaseListener.onAction()
            } else {
                // The OK button, registered as clickable below, lands in this branch.
                listener.onAction()
            }
        }
        .addClickableView(R.id.btPositive)
        .setImageResourceForView(R.id.imageview_picture, R.drawable.learned_all_words_in_category,)
        .setTextForView(R.id.btPositive, _localizer.getString(R.string.dialog_ok_button))
        .setTextForView(R.id.textview_message, message)
        .run {
                // the premium offer is shown only to users without premium
                if (!isPremium) {
                this.setVisibilityForView(R.id.textview_get_premium, View.VISIBLE)
                    .addClickableView(R.id.textview_get_premium)
            }
            else {
                // Here the link is hidden and never registered as clickable, so this view cannot
                // produce its result code.
                this.setVisibilityForView(R.id.textview_get_premium, View.GONE)
            }
        }
        .build()
        .show()
    }
}
