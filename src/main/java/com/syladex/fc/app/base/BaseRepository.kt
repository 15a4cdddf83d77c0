/*
 * Maps init and close onto creating and destroying the holder, and calls onInit or onClosed after
 * each step for subclasses to use.
 */
package com.syladex.fc.app.base

import kotlinx.coroutines.CoroutineScope

abstract class BaseRepository(parentCoroutineScope: CoroutineScope)
    : SubscriptionsHolderImpl(parentCoroutineScope) {

    /**
     * super runs first, so onInit sees a holder that has already been created.
     */
    override fun onCreateHolder() {
        super.onCreateHolder()
        onInit()
    }

    override fun onDestroyHolder() {
        super.onDestroyHolder()
        onClosed()
    }

    open fun onInit() {

    }

    fun init() {
        createHolder()
    }

    open fun onClosed() {
    }

    fun close() {
        destroyHolder()
    }
}
