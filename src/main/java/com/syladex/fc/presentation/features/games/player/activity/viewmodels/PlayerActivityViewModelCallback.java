/*
 * Forwards observed values to one of two static PlayerActivityViewModel handlers, chosen by the
 * variant fixed at construction. The handler's return value is passed back as the result of
 * invoke.
 */
package com.syladex.fc.presentation.features.games.player.activity.viewmodels;

import com.syladex.fc.data.models.PlayerModel;

// Shared one-argument callback; the variant selects which PlayerActivityViewModel handler runs.
public final class PlayerActivityViewModelCallback implements kotlin.jvm.functions.Function1 {

    public final int variant;

    public final PlayerActivityViewModel model;

    public PlayerActivityViewModelCallback(PlayerActivityViewModel playerActivityViewModel, int variant) {
        this.variant = variant;
        this.model = playerActivityViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                return PlayerActivityViewModel.handleRecordsUpdate(this.model, (PlayerModel.RecordsInfo) obj);
            // Any variant other than 0 is treated as an index update, so the argument must be a
            // non-null Integer or unboxing fails.
            default:
                {
                    int intValue = (Integer) obj;
                    return PlayerActivityViewModel.handleCurrentIndexUpdate(this.model, intValue);
                }
        }
    }
}
