/*
 * Routes a view click to the positive or negative handler of a GoogleSheetsAccountDialog, passing
 * the clicked view through unchanged.
 */
package com.syladex.fc.presentation.features.app_settings.dialogs.views;

import android.view.View;

public final class GoogleSheetsAccountDialogClickListener implements View.OnClickListener {

    // selects which dialog callback this instance forwards to
    public final int variant;
    public final GoogleSheetsAccountDialog dialog;

    public GoogleSheetsAccountDialogClickListener(GoogleSheetsAccountDialog theDialog, int variant){
        this.variant = variant;
        this.dialog = theDialog;
    }

    @Override
    public final void onClick(View v) {
        // Only variant 0 reaches the positive handler; every other value, negatives included, is
        // treated as the negative button.
        switch (variant) {
            case 0:
                GoogleSheetsAccountDialog.onPositiveClick(dialog, v);
                return;
            default:
                GoogleSheetsAccountDialog.onNegativeClick(dialog, v);
                return;
        }
    }
}
