/*
 * Adapts one StatisticActivityObserver callback to a no-argument Kotlin function chosen by kind: 0
 * finishes the activity, 1 shows the premium info dialog, and any other value shows the premium
 * dialog, each returning that callback's result.
 */
package com.syladex.fc.presentation.features.statistics.activities;

import kotlin.jvm.functions.Function0;

public final class StatisticObserverSupplier implements Function0 {
    public final int kind;
    public final StatisticActivityObserver observer;

    public StatisticObserverSupplier(StatisticActivityObserver statisticActivityObserver, int i) {
        this.kind = i;
        this.observer = statisticActivityObserver;
    }

    @Override
    public Object invoke() {
        int i = this.kind;
        if (i == 0) {
            return StatisticActivityObserver.finishActivityCallback(this.observer);
        }
        if (i == 1) {
            return StatisticActivityObserver.showPremiumInfoDialogCallback(this.observer);
        }
        return StatisticActivityObserver.showPremiumDialogCallback(this.observer);
    }
}
