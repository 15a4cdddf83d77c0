/*
 * Builds and shows the two learning dialogs with SyladexCustomLayoutDialog. Each dialog is built
 * with a fixed-width layout, an image, localized texts and clickable views. Each click result code
 * is turned into a call on the listener the caller passed in. The all-words-learned dialog also
 * reads the billing service's premium flag to decide whether a premium link is shown.
 */
package com.syladex.fc.game.learn.view

import U2.Dimens
import U2.Localizer

import android.app.Activity
import android.app.Dialog
import android.view.View

import com.syladex.fc.R
import com.syladex.fc.dialogs.SyladexCustomLayoutDialog
import com.syladex.fc.game.learn.interfaces.GameViewDialogShower
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.presentation.interfaces.IActionListener
import com.syladex.fc.presentation.interfaces.OnBooleanActionListener

class LearnViewDialogShower(private val _activity: Activity,private val _localizer: Localizer) :
    GameViewDialogShower {

    override fun askForNextRound(listener: OnBooleanActionListener) {
        // Only this dialog is built inside runOnUiThread, so it can be requested from any thread.
        // showDialogForAllWordsHaveLearned builds and shows its dialog on the calling thread.
        _activity.runOnUiThread {

            val dialogMessage = _localizer.getString(R.string.dialog_message_nextround)

            SyladexCustomLayoutDialog.Builder(_activity)
                .restrictWidth(Dimens.instance.R(_activity, R.dimen.popupInfoDialogSize).float)
                .layout(R.layout.dialog_next_round)
                .setResultListener(object : SyladexCustomLayoutDialog.OnDialogClickListener {
                    override fun onClick(dialog: Dialog, resultCode: Int) {

                        // Only the two registered buttons produce a callback. Any other result
                        // code leaves the listener uncalled.
                        if (resultCode == R.id.btPositive) {
                            listener.onAction(true)
                        } else if (resultCode == R.id.btNegative) {
                            listener.onAction(false)
                        }
                    }
                })
                .addClickableView(R.id.btPositive)
                .addClickableView(R.id.btNegative)
                .setImageResourceForView(R.id.imageview_picture, R.drawable.want_to_learn_words_again)
                .setTextForView(R.id.btPositive, _localizer.getString(R.string.dialog_button_startagain))
                .setTextForView(R.id.btNegative, _localizer.getString(R.string.dialog_button_stop))
                .setTextForView(R.id.textview_message, dialogMessage!!)
                .build()
                .show()

        }
    }

    override fun showDialogForAllWordsHaveLearned(listener: IActionListener, purchaseListener: IActionListener) {

        val dialog_message_all_words_have_been_learned = R.string.dialog_message_all_words_have_been_learned

        // The cast assumes the activity's application is a MainApplication, and it throws
        // ClassCastException otherwise.
        val isPremium = (_activity.application as MainApplication).generalProvider.servicesProvider.billingService.isPremium
        val dialogMessage = _localizer.getString(dialog_message_all_words_have_been_learned)

        var builder = SyladexCustomLayoutDialog.Builder(_activity)
            .restrictWidth(Dimens.instance.R(_activity, R.dimen.popupInfoDialogSize).float)
            .layout(R.layout.dialog_next_round_one_button)
            .setResultListener(object : SyladexCustomLayoutDialog.OnDialogClickListener {
                override fun onClick(dialog: Dialog, resultCode: Int) {
                    // Only the premium link goes to purchaseListener. Every other result,
                    // including btPositive, goes to listener.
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
            .setTextForView(R.id.textview_message, dialogMessage!!)

        // Non-premium users see the premium link, and it is registered as clickable. For premium
        // users it is hidden with GONE and never registered, so purchaseListener cannot fire.
        builder = if(!isPremium) {
            builder
                .setVisibilityForView(R.id.textview_get_premium, View.VISIBLE)
                .addClickableView(R.id.textview_get_premium)
        } else {
            builder
                .setVisibilityForView(R.id.textview_get_premium, View.GONE)
        }

        builder
            .build()
            .show()
    }
}
