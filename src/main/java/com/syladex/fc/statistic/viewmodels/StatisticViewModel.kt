/*
 * Maps screen lifecycle calls onto the base ViewModel: onCreate runs init and onDestroy runs
 * reset, while onStart, onStop and the onInit and onReset hooks do nothing. It also reports
 * premium status from BillingService.
 */
package com.syladex.fc.statistic.viewmodels

import W4.CoroutineScope

import com.syladex.fc.billing.BillingService
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.properties.SignalProperty

class StatisticViewModel(
    private val _billingService: BillingService,
    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {

    fun onCreate() {
        init()
    }

    fun onStart() {

    }

    fun onStop() {

    }

    fun onDestroy() {
        reset()
    }

    fun isPremium(): Boolean = _billingService.isPremium()

    override fun onInit() {
    }

    override fun onReset() {
    }

    /**
     * Created during construction from the inherited _scope, so it already exists before onCreate
     * runs init.
     */
    val closeSignal = SignalProperty<Boolean>(_scope)
}
