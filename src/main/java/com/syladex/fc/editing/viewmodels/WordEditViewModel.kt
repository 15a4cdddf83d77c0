/*
 * Exposes the premium check from the billing service and a close signal to the word-edit screen.
 * onCreate runs the base init and onDestroy its reset, while the start, stop, onInit and onReset
 * hooks do nothing.
 */
package com.syladex.fc.editing.viewmodels

import W4.CoroutineScope

import com.syladex.fc.billing.BillingService
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.properties.SignalProperty

class WordEditViewModel(
    billingService: BillingService,
    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {

    private val _billingService: BillingService = billingService

    /**
     * Signal bound to the view model's scope, carrying a Boolean value when closing is requested.
     */
    val closeSignal = SignalProperty<Boolean>(_scope)

    fun isPremiumVersion() : Boolean{
        return _billingService.isPremium()
    }

    fun onCreate() {
        init()
    }

    fun onDestroy() {
        reset()
    }

    fun onStart() {

    }
    fun onStop() {

    }

    override fun onInit() {
    }

    override fun onReset() {
    }
}
