package com.syladex.fc.presentation.features.games.player.activityhelper;

import android.app.Activity;

import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog;

// Shared dialog-result callback; the variant selects which PlayerActivityHelper handler runs.
public final class PlayerActivityHelperCallback implements aa.b_2 {

    public final int variant;

    public final Activity activity;

    /**
     * Forwarded to the result handler along with the dialog result; this class never invokes it
     * itself.
     */
    public final aa.a_2 action;

    public PlayerActivityHelperCallback(Activity activity, aa.a_2 action, int variant) {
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
                    aa.a_2 action = this.action;
                    SyladexPopupDialog.DialogResult result = (SyladexPopupDialog.DialogResult) obj;
                    return PlayerActivityHelper.handleBatteryOptimizationResult(this.activity, action, result);
                }
            default:
                {
                    aa.a_2 action = this.action;
                    SyladexPopupDialog.DialogResult result = (SyladexPopupDialog.DialogResult) obj;
                    return PlayerActivityHelper.onBatteryDialogLater(this.activity, action, result);
                }
        }
    }
}
