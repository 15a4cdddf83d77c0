/*
 * Holds the statistics screen's dialog and close states and answers premium checks through the
 * billing service. The screen's onCreate and onDestroy map to the base ViewModel's init and reset,
 * and the onInit and onReset hooks here do nothing.
 */
package com.syladex.fc.presentation.features.statistics.viewmodels

import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.VisibleState
import com.syladex.fc.services.billing.BillingService
import kotlinx.coroutines.CoroutineScope

class StatisticViewModel(
    private val billingService: BillingService,
    parentCoroutineScope: CoroutineScope
): ViewModel(parentCoroutineScope) {

    val showPremiumFeatureDialog = VisibleState(scope)
    val showPremiumDialog = VisibleState(scope)
    val closeSignal = ActionState(scope)

    fun isPremium(): Boolean =
        billingService.isPremium()
    //Интерфейсные методы
    fun onCreate() = init()
    fun onStart() {}
    fun onStop() {}
    fun onDestroy() = reset()
    override fun onInit() {}
    override fun onReset() {}
    fun onPremiumInfoDialogShowPressed() = showPremiumDialog.show()
    /**
     * Tapping the premium tab only raises the premium feature dialog state.
     */
    fun onPremiumTabPressed() {
        showPremiumFeatureDialog.show()
    }
}
