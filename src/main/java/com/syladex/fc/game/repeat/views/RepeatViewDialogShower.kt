/*
 * Replaces the inherited end-of-round dialog with one shown when all words due today have been
 * repeated. It reads premium status from the application's billing service, fills a one-button
 * layout, and hands the dialog's result to one of the two callbacks the caller passes in.
 */
package com.syladex.fc.game.repeat.views

import U2.b_2
import U2.g_2
import android.app.Activity
import android.view.View
import com.syladex.fc.R
import com.syladex.fc.dialogs.SyladexCustomLayoutDialog
import com.syladex.fc.game.learn.view.LearnViewDialogShower
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.presentation.interfaces.IActionListener

open class RepeatViewDialogShower(
    private val _activity: Activity,
    private val _localizer: g_2
) : LearnViewDialogShower(_activity, _localizer) {
    override fun showDialogForAllWordsHaveLearned(listener: IActionListener, purchaseListener: IActionListener) {
        val application = (_activity.application as MainApplication)
        val processor = application.generalProvider.servicesProvider.billingService
        // Read once while the dialog is built, so a change in premium status while it is open does
        // not change which views it shows.
        val isPremium = processor.isPremium;

        SyladexCustomLayoutDialog.Builder(_activity)
            .restrictWidth(b_2.a.R(_activity, R.dimen.popupInfoDialogSize).float)
            .layout(R.layout.dialog_next_round_one_button)
            .setResultListener { dialog, resultCode ->
                if (resultCode == R.id.textview_get_premium) {
                    purchaseListener.onAction()
                } else {
                    listener.onAction()
                }
            }
            .addClickableView(R.id.btPositive)
            .setImageResourceForView(R.id.imageview_picture, R.drawable.learned_all_words_for_today)
            .setTextForView(R.id.btPositive, _localizer.d(R.string.dialog_ok_button))
            .setTextForView(R.id.textview_message, _localizer.d(R.string.dialog_message_all_words_today_have_been_repeated))
            .let { if (!isPremium) it.setVisibilityForView(R.id.textview_get_premium, View.VISIBLE).addClickableView(R.id.textview_get_premium) else it.setVisibilityForView(R.id.textview_get_premium, View.GONE) }
            .build()
            .show()
    }

}
