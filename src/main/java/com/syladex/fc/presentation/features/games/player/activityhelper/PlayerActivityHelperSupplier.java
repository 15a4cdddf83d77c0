/*
 * Defers a PlayerActivityHelper call until invoke, binding a host activity and an integer value at
 * construction. Variant 0 launches the player activity with that value. Every other variant runs
 * the player only after the battery check.
 */
package com.syladex.fc.presentation.features.games.player.activityhelper;

import androidx.activity.ComponentActivity;

// Shared supplier; the variant selects which PlayerActivityHelper action runs.
public final class PlayerActivityHelperSupplier implements kotlin.jvm.functions.Function0 {

    public final int variant;

    public final ComponentActivity host;

    /**
     * Passed unchanged to whichever helper runs.
     */
    public final int value;

    public PlayerActivityHelperSupplier(ComponentActivity host, int value, int variant) {
        this.variant = variant;
        this.host = host;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return PlayerActivityHelper.launchPlayerActivity(this.host, this.value);
            default:
                return PlayerActivityHelper.runPlayerAfterBatteryCheck(this.host, this.value);
        }
    }
}
