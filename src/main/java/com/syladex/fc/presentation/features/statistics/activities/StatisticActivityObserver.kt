/*
 * Connects a StatisticViewModel's event streams to its StatisticActivity: one event opens a
 * premium-feature info dialog, another starts the purchase dialog, and a close signal finishes the
 * activity. Dependencies such as localizer and infrastructure come through delegation to
 * AppDependencies, and subscriptions go through a holder bound to the activity's lifecycleScope.
 * onCreate must be called first and onDestroy at teardown.
 */
package com.syladex.fc.presentation.features.statistics.activities

import androidx.lifecycle.lifecycleScope
import app.util2.getResourceValue
import com.syladex.fc.R
import com.syladex.fc.app.base.SubscriptionsHolder
import com.syladex.fc.app.base.SubscriptionsHolderImpl
import com.syladex.fc.app.providers.AppDependencies
import com.syladex.fc.infrastructure.managers.PurchaseDialogManager
import com.syladex.fc.presentation.dialogs.UnlockPremiumFeatureDialog
import com.syladex.fc.presentation.features.statistics.viewmodels.StatisticViewModel

internal class StatisticActivityObserver(
        statisticActivity: StatisticActivity,
        appDependencies: AppDependencies)
    : AppDependencies by appDependencies, SubscriptionsHolder by SubscriptionsHolderImpl(statisticActivity.lifecycleScope) {
    private val _activity = statisticActivity
    /**
     * Set only in onCreate; reaching attachObservers or the dialog's button listener before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var _viewModel : StatisticViewModel

    /**
     * Resolved through a getter on each access rather than cached at construction.
     */
    private val _purchaseDialogManager: PurchaseDialogManager
        get() = infrastructure.managers.purchaseDialogManager

    fun onCreate (viewModel: StatisticViewModel) {
        // The holder is created before attachObservers subscribes, and the view model is assigned
        // before attachObservers reads it.
        createHolder()
        _viewModel = viewModel
        attachObservers()
    }

    fun onDestroy () {
        destroyHolder()
    }

    private fun attachObservers () {
        subscribe(_viewModel.showPremiumFeatureDialog) { it.runIfVisible { showPremiumInfoDialog() } }
        subscribe(_viewModel.showPremiumDialog) { it.runIfVisible { showPremiumDialog() } }
        subscribe(_viewModel.closeSignal) { it.runIfActed { _activity.finish() } }
    }

    private fun showPremiumDialog () {
        _purchaseDialogManager.start(_activity.supportFragmentManager)
    }

    private fun showPremiumInfoDialog () {
        // The text uses localizer's HTML variant, and the width comes from the popupInfoDialogSize
        // dimension read as a float.
        val title = localizer.getStringFromHtml(id = R.string.dialog_message_unlock_extended_statistic_text)
        val width = _activity.getResourceValue(R.dimen.popupInfoDialogSize).float
        // The explore button only reports to the view model, so any follow-up must come back as
        // one of the events subscribed above.
        UnlockPremiumFeatureDialog.Builder(_activity)
                .content(title)
                .restrictWidth(width)
                .changePremiumImage (R.drawable.premium_feature_extended_statistic)
                .setExploreButtonText(localizer.getString(R.string.dialog_explore_premium_features_button_text))
                .setExploreButtonListener { _viewModel.onPremiumInfoDialogShowPressed () }
                .build()
                .show()
    }

}
