/*
 * Changes the learn-mode dialog shower for repeat mode by replacing only its all-words-learned
 * dialog. The replacement is a one-button popup with a picture and the all-words-repeated message.
 * A get-premium link is added only when the billing service reports a non-premium user. The
 * clicked view decides which of the two listeners runs, so callers supply separate actions for
 * continuing and for purchasing.
 */
package com.syladex.fc.presentation.features.games.repeat.views

import android.app.Activity
import android.app.Dialog
import android.view.View
import com.syladex.fc.R
import com.syladex.fc.presentation.dialogs.popup.SyladexCustomLayoutDialog
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.features.games.learn.view.LearnViewDialogShower
import com.syladex.fc.presentation.interfaces.IActionListener
import app.util2.Localizer
import app.util2.getResourceValue

open class RepeatViewDialogShower(private val _activity: Activity, private val _localizer: Localizer) : LearnViewDialogShower(_activity, _localizer) {

    override fun showDialogForAllWordsHaveLearned(listener: IActionListener, purchaseListener: IActionListener) {
        // Premium status is read once, when the dialog is built; the cast throws if the
        // application is not a MainApplication.
        val isPremium = (_activity.application as MainApplication).provider.services.billingService.isPremium()
        val labelMsg = _localizer.getString(R.string.dialog_message_all_words_today_have_been_repeated)

        SyladexCustomLayoutDialog.Builder(_activity).apply {
                    restrictWidth(widthCoeff = _activity.getResourceValue(R.dimen.popupInfoDialogSize).float)
                    layout(R.layout.dialog_next_round_one_button)
                    setResultListener(object : SyladexCustomLayoutDialog.OnDialogClickListener {
                        // A click on the premium link calls purchaseListener; any other result
                        // code, such as the OK button, calls listener.
                        override fun onClick(dialog: Dialog, resultCode: Int) {
                            if (resultCode == R.id.textview_get_premium) {
                                purchaseListener.onAction()
                            } else {
                                listener.onAction()
                            }
                        }
                    })
                    addClickableView(R.id.btPositive)
                    setImageResourceForView(R.id.imageview_picture, R.drawable.learned_all_words_for_today)
                    setTextForView(R.id.btPositive, _localizer.getString(R.string.dialog_ok_button))
                    setTextForView(R.id.textview_message, labelMsg)

                    // For premium users the link is hidden and never registered as clickable, so
                    // purchaseListener cannot fire from this dialog.
                    if (!isPremium) {
                        setVisibilityForView(R.id.textview_get_premium, View.VISIBLE)
                        addClickableView(R.id.textview_get_premium)
                    } else {
                        setVisibilityForView(R.id.textview_get_premium, View.GONE)
                    }
                }
                .build()
                .show()
    }
}
