/*
 * Wraps a BaseModeActivity as a one-argument Kotlin function whose Boolean argument goes to one of
 * three static signal handlers, chosen by the actionId set at construction.
 */
package com.syladex.fc.presentation.features.games;

import kotlin.jvm.functions.Function1;

public final class BaseModeBooleanAction implements Function1 {

    public final int actionId;
    public final BaseModeActivity activity;

    public BaseModeBooleanAction(BaseModeActivity baseModeActivity, int i) {
        this.actionId = i;
        this.activity = baseModeActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        // Id 0 handles word updates and id 1 a normal finish, and any other id takes the
        // purchase-dialog path.
        switch (this.actionId) {
            case 0:
                return BaseModeActivity.handleWordUpdatedOnSignal(this.activity, (Boolean) obj);
            case 1:
                return BaseModeActivity.handleFinishNormalOnSignal(this.activity, (Boolean) obj);
            default:
                return BaseModeActivity.handleShowPurchaseDialogOnSignal(this.activity, (Boolean) obj);
        }
    }
}
