/*
 * Forwards observed values to one of two static PlayerViewModel handlers, chosen by the variant
 * fixed at construction, and returns the handler's result.
 */
package com.syladex.fc.presentation.features.games.player.activity.viewmodels;

import com.syladex.fc.data.models.PlayerModel;

// Shared one-argument callback; the variant selects which PlayerViewModel handler runs.
public final class PlayerViewModelCallback implements kotlin.jvm.functions.Function1 {

    public final int variant;

    public final PlayerViewModel model;

    public PlayerViewModelCallback(PlayerViewModel playerViewModel, int variant) {
        this.variant = variant;
        this.model = playerViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                return PlayerViewModel.handleRecordsInfoUpdate(this.model, (PlayerModel.RecordsInfo) obj);
            // Every non-zero variant expects a non-null Integer record index. A null throws
            // NullPointerException on unboxing.
            default:
                {
                    int intValue = (Integer) obj;
                    return PlayerViewModel.handleCurrentRecordIndexUpdate(this.model, intValue);
                }
        }
    }
}
