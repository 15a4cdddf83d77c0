/*
 * Adapts one StatisticActivityObserver callback to a one-argument Kotlin function, picked by kind:
 * 0 handles a shown premium info dialog, 1 a visible premium info state, 2 a visible dialog state,
 * and any other value an action state. The argument is cast to the type that callback takes, so a
 * mismatched argument throws ClassCastException.
 */
package com.syladex.fc.presentation.features.statistics.activities;

import android.app.Dialog;

import com.syladex.fc.app.states.ActionState;
import com.syladex.fc.app.states.VisibleState;

import kotlin.jvm.functions.Function1;

public final class StatisticObserverHandler implements Function1 {
    /**
     * Fixed at construction; selects the branch taken in invoke.
     */
    public final int kind;
    public final StatisticActivityObserver observer;

    public StatisticObserverHandler(StatisticActivityObserver statisticActivityObserver, int i) {
        this.kind = i;
        this.observer = statisticActivityObserver;
    }

    @Override
    public Object invoke(Object obj) {
        int i = this.kind;
        if (i == 0) {
            return StatisticActivityObserver.onPremiumInfoDialogShown(this.observer, (Dialog) obj);
        }
        if (i == 1) {
            return StatisticActivityObserver.handleVisiblePremiumInfoState(this.observer, (VisibleState.Data) obj);
        }
        if (i == 2) {
            return StatisticActivityObserver.handleVisibleDialogState(this.observer, (VisibleState.Data) obj);
        }
        return StatisticActivityObserver.handleActionState(this.observer, (ActionState.Data) obj);
    }
}
