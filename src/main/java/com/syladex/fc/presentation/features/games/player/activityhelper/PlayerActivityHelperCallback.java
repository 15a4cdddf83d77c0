/*
 * Turns a popup dialog result into a call on PlayerActivityHelper, carrying along the activity and
 * a deferred action that the helper may run. The constructor captures activity, action and
 * variant. invoke reads the action, casts the argument and passes all three to the chosen handler,
 * then returns that handler's result.
 */
package com.syladex.fc.presentation.features.games.player.activityhelper;

import android.app.Activity;

import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog;

// Shared dialog-result callback; the variant selects which PlayerActivityHelper handler runs.
public final class PlayerActivityHelperCallback implements kotlin.jvm.functions.Function1 {

    public final int variant;

    /**
     * Typed as a plain Activity, so any activity subclass can host the dialog.
     */
    public final Activity activity;

    /**
     * Zero-argument Kotlin function passed through to the helper unchanged. This class never
     * invokes it itself.
     */
    public final kotlin.jvm.functions.Function0 action;

    public PlayerActivityHelperCallback(Activity activity, kotlin.jvm.functions.Function0 action, int variant) {
        this.variant = variant;
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final Object invoke(Object obj) {
        // Both branches cast obj to SyladexPopupDialog.DialogResult, so any other argument type
        // throws ClassCastException. Every non-zero variant routes to onBatteryDialogLater.
        switch (this.variant) {
            case 0:
                {
                    kotlin.jvm.functions.Function0 action = this.action;
                    SyladexPopupDialog.DialogResult result = (SyladexPopupDialog.DialogResult) obj;
                    return PlayerActivityHelper.handleBatteryOptimizationResult(this.activity, action, result);
                }
            default:
                {
                    kotlin.jvm.functions.Function0 action = this.action;
                    SyladexPopupDialog.DialogResult result = (SyladexPopupDialog.DialogResult) obj;
                    return PlayerActivityHelper.onBatteryDialogLater(this.activity, action, result);
                }
        }
    }
}
