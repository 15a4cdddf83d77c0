/*
 * Ties the view model lifecycle to the subscription holder: init runs onInit once, and reset runs
 * onReset before subscriptions are cleared and the scope cancelled.
 */
package com.syladex.fc.app.base

import kotlinx.coroutines.CoroutineScope

abstract class ViewModel(parentCoroutineScope: CoroutineScope, ) : SubscriptionsHolderImpl(parentCoroutineScope) {
    /**
     * Repeat calls do nothing until reset, because createHolder checks its created flag.
     */
    fun init() {
        createHolder()
    }

    override fun onCreateHolder() {
        super.onCreateHolder()
        onInit()
    }

    abstract fun onInit()

    override fun onDestroyHolder() {
        super.onDestroyHolder()
        onReset()
    }

    fun reset() {
        destroyHolder()
    }

    abstract fun onReset()
}
