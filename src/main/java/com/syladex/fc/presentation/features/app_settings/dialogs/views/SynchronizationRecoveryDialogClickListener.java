/*
 * Routes a view click to the positive or negative handler of a SynchronizationRecoveryDialog,
 * passing the clicked view through unchanged.
 */
package com.syladex.fc.presentation.features.app_settings.dialogs.views;

import android.view.View;

public final class SynchronizationRecoveryDialogClickListener implements View.OnClickListener {

    // selects which dialog callback this instance forwards to
    public final int variant;
    public final SynchronizationRecoveryDialog dialog;

    public SynchronizationRecoveryDialogClickListener(SynchronizationRecoveryDialog theDialog, int variant){
        this.variant = variant;
        this.dialog = theDialog;
    }

    @Override
    public final void onClick(View v) {
        // Only variant 0 reaches the positive handler; every other value, negatives included, is
        // treated as the negative button.
        switch (variant) {
            case 0:
                SynchronizationRecoveryDialog.onPositiveClick(dialog, v);
                return;
            default:
                SynchronizationRecoveryDialog.onNegativeClick(dialog, v);
                return;
        }
    }
}
