/*
 * Forwards each popup dialog button result, unchanged, to the static handleDialogResult method of
 * WordControl$1$1, and keeps no state of its own.
 */
package com.syladex.fc.presentation.controls;

import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog;

public final class DialogResultListener implements SyladexPopupDialog.OnDialogClickListener {
    @Override // com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog.OnDialogClickListener
    public final void onClick(SyladexPopupDialog.DialogResult dialogResult) {
        WordControl$1$1.handleDialogResult(dialogResult);
    }
}
