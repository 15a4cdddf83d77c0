/*
 * A model base whose init and close create and destroy its own subscription holder. Its onInit and
 * onClose hooks run after the holder's create and destroy steps.
 */
package com.syladex.fc.app.base

import kotlinx.coroutines.CoroutineScope

open class GeneralModel(parentCoroutineScope: CoroutineScope) : SubscriptionsHolderImpl(parentCoroutineScope), BaseModel {
    override fun init() {
        createHolder()
    }

    override fun close() {
        destroyHolder()
    }

    override fun onCreateHolder() {
        super.onCreateHolder()
        onInit()
    }

    override fun onDestroyHolder() {
        super.onDestroyHolder()
        onClose()
    }

    open fun onInit() {}
    open fun onClose() {}
}
