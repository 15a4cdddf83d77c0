/*
 * Holds state for the purchase dialog: the selected purchase duration type, which starts at FREE,
 * and a signal that closes the dialog with a reason.
 */
package com.syladex.fc.data.models

import com.syladex.fc.app.base.GeneralModel
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.SignalProperty
import com.syladex.fc.services.billing.auxiliary.PurchaseDurationType
import kotlinx.coroutines.CoroutineScope

class PurchaseDialogModel(parentCoroutineScope: CoroutineScope) : GeneralModel(parentCoroutineScope) {

    val purchaseSignalType = LiveProperty<PurchaseDurationType>(scope, PurchaseDurationType.FREE)
    val closeSignal = SignalProperty<CloseReason>(scope)

    /**
     * Reasons sent through closeSignal, two of them for billing features that are not supported.
     */
    enum class CloseReason {
        NO_REASON,
        SUBSCRIPTIONS_AND_APP_PURCHASE_NOT_SUPPORTED,
        SUBSCRIPTIONS_NOT_SUPPORTED
    }
}
