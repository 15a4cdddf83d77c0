/*
 * Receives a chosen PurchaseDurationType through Function1.invoke and passes it to
 * handlePurchaseDurationSelected, together with the observers and the ExtendedActionState.Data
 * captured at construction, then returns that call's result. The captured data is the first
 * argument, ahead of observers.
 */
package com.syladex.fc.presentation.features.main.screens;

import com.syladex.fc.app.states.ExtendedActionState;
import com.syladex.fc.services.billing.auxiliary.PurchaseDurationType;

public final class PurchaseTypeHandler implements kotlin.jvm.functions.Function1 {
    public final MainActivityObservers observers;
    public final ExtendedActionState.Data purchaseType;

    public PurchaseTypeHandler(MainActivityObservers observers, ExtendedActionState.Data purchaseType) {
        this.purchaseType = purchaseType;
        this.observers = observers;
    }

    @Override
    public final Object invoke(Object data) {
        PurchaseDurationType durationType = (PurchaseDurationType) data;
        return MainActivityObservers.handlePurchaseDurationSelected(purchaseType, observers, durationType);
    }
}
