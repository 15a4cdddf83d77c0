package com.syladex.fc.presentation.features.games.player.activityhelper;

import e.r_2;

// Shared supplier; the variant selects which PlayerActivityHelper action runs.
public final class PlayerActivityHelperSupplier implements aa.a_2 {

    public final int variant;

    public final r_2 host;

    /**
     * Both variants receive the same host and value, unchanged.
     */
    public final int value;

    public PlayerActivityHelperSupplier(r_2 host, int value, int variant) {
        this.variant = variant;
        this.host = host;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        // Any non-zero variant takes the battery-check path.
        switch (this.variant) {
            case 0:
                return PlayerActivityHelper.launchPlayerActivity(this.host, this.value);
            default:
                return PlayerActivityHelper.runPlayerAfterBatteryCheck(this.host, this.value);
        }
    }
}
