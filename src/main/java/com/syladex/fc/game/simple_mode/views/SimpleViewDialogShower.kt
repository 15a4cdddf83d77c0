/*
 * Shows the simple-mode dialog saying all of today's words are learned, with an OK button and, for
 * users who are not premium, a get-premium link. The builder is configured in full, then the
 * link's visibility is chosen from the premium flag, and the dialog is built and shown in one
 * step. Clicks go to purchaseListener or listener according to the id of the view that was
 * clicked.
 */
package com.syladex.fc.game.simple_mode.views

import android.app.Activity
import android.app.Dialog
import android.view.View
import com.syladex.fc.R
import com.syladex.fc.dialogs.SyladexCustomLayoutDialog
import com.syladex.fc.game.learn.view.LearnViewDialogShower
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.presentation.interfaces.IActionListener
import U2.Localizer
import U2.ViewUtils

class SimpleViewDialogShower(private val _activity: Activity, private val _localizer: Localizer) :
    LearnViewDialogShower(_activity, _localizer) {

    public override fun showDialogForAllWordsHaveLearned(
        listener: IActionListener,
        purchaseListener: IActionListener
    ) {
        // The premium flag is read once, while the dialog is built; the cast fails with
        // ClassCastException if the activity's application is not a MainApplication.
        val isPremium =
            (_activity.application as MainApplication).generalProvider.servicesProvider.billingService.isPremium
        // The !! below throws NullPointerException if the localizer returns null for this string.
        val s = _localizer.getString(R.string.dialog_message_all_words_today_have_been_learned)
        val b = SyladexCustomLayoutDialog.Builder(_activity)
            .restrictWidth(ViewUtils.getValue(_activity, R.dimen.popupInfoDialogSize).float)
            .layout(R.layout.dialog_next_round_one_button)
            .setResultListener(object : SyladexCustomLayoutDialog.OnDialogClickListener {
                override fun onClick(dialog: Dialog, resultCode: Int) {
                    // Any other result code, such as btPositive's id, goes to listener.
                    if (resultCode == R.id.textview_get_premium)
                        purchaseListener.onAction()
                    else
                        listener.onAction()
                }
            })
            .addClickableView(R.id.btPositive)
            .setImageResourceForView(
                R.id.imageview_picture,
                R.drawable.learned_all_words_in_category
            )
            .setTextForView(R.id.btPositive, _localizer.getString(R.string.dialog_ok_button))
            .setTextForView(R.id.textview_message, s!!)
        (if (!isPremium) {
            // The link is shown and registered as clickable, so its id can reach the result
            // listener.
            b.setVisibilityForView(R.id.textview_get_premium, View.VISIBLE)
                .addClickableView(R.id.textview_get_premium)
        } else {
            // The link is hidden and never registered, so btPositive is the only clickable view
            // added.
            b.setVisibilityForView(R.id.textview_get_premium, View.GONE)
        }).build().show()
    }
}
