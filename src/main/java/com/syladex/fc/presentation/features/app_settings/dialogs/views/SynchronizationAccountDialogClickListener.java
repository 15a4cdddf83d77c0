/*
 * Routes a view click to the positive or negative handler of a SynchronizationAccountDialog,
 * passing the clicked view through unchanged.
 */
package com.syladex.fc.presentation.features.app_settings.dialogs.views;

import android.view.View;

public final class SynchronizationAccountDialogClickListener implements View.OnClickListener {

    // selects which dialog callback this instance forwards to
    public final int variant;
    public final SynchronizationAccountDialog dialog;

    public SynchronizationAccountDialogClickListener(SynchronizationAccountDialog theDialog, int variant){
        this.variant = variant;
        this.dialog = theDialog;
    }

    @Override
    public final void onClick(View v) {
        // Only variant 0 reaches the positive handler; every other value, negatives included, is
        // treated as the negative button.
        switch (variant) {
            case 0:
                SynchronizationAccountDialog.onPositiveClick(dialog, v);
                return;
            default:
                SynchronizationAccountDialog.onNegativeClick(dialog, v);
                return;
        }
    }
}
