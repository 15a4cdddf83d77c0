/*
 * Holds the purchase dialog's state in its scope: a live PurchaseDurationType that starts at FREE,
 * and a signal carrying the CloseReason for closing the dialog.
 */
package com.syladex.fc.dialogfragments.models

import W4.CoroutineScope

import com.syladex.fc.billing.auxiliary.PurchaseDurationType
import com.syladex.fc.mvp.base.GeneralModel
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.mvp.properties.SignalProperty

class PurchaseDialogModel( disposableFactory: ClosableDisposablesFactory, parentCoroutineScope: CoroutineScope ): GeneralModel( disposableFactory, parentCoroutineScope ) {

    /**
     * NO_REASON marks a plain close; the other two values name which billing kinds are
     * unsupported.
     */
    enum class CloseReason {
        NO_REASON,

        /** покупка по подписке, покупка разового приложения не поддерживается */
        SUBSCRIPTIONS_AND_APP_PURCHASE_NOT_SUPPORTED,

        /** покупка по подписке не поддерживается */
        SUBSCRIPTIONS_NOT_SUPPORTED
    }

    val purchaseSignalType = LiveProperty( scope, PurchaseDurationType.FREE)
    val closeSignal = SignalProperty<CloseReason>( scope )
}
