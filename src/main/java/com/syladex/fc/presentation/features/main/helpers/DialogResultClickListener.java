/*
 * Turns a popup dialog button click into a result code for an OnResultListener. Mode 0 reports
 * send-email through ActivityHelper; every other mode reports cancel.
 */
package com.syladex.fc.presentation.features.main.helpers;

import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog;
import com.syladex.fc.presentation.interfaces.OnResultListener;

public final class DialogResultClickListener implements SyladexPopupDialog.OnDialogClickListener {
    private final OnResultListener listener;
    final private int mode;

    public DialogResultClickListener(final OnResultListener listener, int mode) {
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public final void onClick(SyladexPopupDialog.DialogResult dialogResult) {
        // The dialog result itself is not used to decide; only the mode fixed at construction
        // chooses the report.
        switch (this.mode) {
            case 0:
                ActivityHelper.reportSendEmailResult(this.listener, dialogResult);
                break;
            default:
                ActivityHelper.reportCancelResult(this.listener, dialogResult);
                break;
        }
    }
}
