/*
 * Exposes holder creation and teardown as create and destroy calls that subclasses can override.
 */
package com.syladex.fc.app.base

import kotlinx.coroutines.CoroutineScope

open class BaseStates(parentCoroutineScope: CoroutineScope)
    : SubscriptionsHolderImpl(parentCoroutineScope) {

    open fun create() {
        createHolder()
    }

    open fun destroy() {
        destroyHolder()
    }
}
