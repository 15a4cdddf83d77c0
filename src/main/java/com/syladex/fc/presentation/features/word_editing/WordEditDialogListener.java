/*
 * Implements three dialog callback interfaces in one class, forwarding each result to a static
 * WordEditActivity handler together with the stored target.
 */
package com.syladex.fc.presentation.features.word_editing;

import android.app.Dialog;

import com.syladex.fc.presentation.dialogs.SyladexEditWordSettingsDialog;
import com.syladex.fc.presentation.dialogs.UnlockPremiumImagesDialog;
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog;

public final class WordEditDialogListener implements UnlockPremiumImagesDialog.OnClickListener, SyladexEditWordSettingsDialog.OnDialogClickListener, SyladexPopupDialog.OnDialogClickListener {

    /**
     * Typed as Object because its expected runtime type differs by callback: the first two expect
     * a WordEditActivity, the popup callback a Runnable, and a mismatched target throws
     * ClassCastException only when that callback fires.
     */
    public final java.lang.Object target;

    public WordEditDialogListener(java.lang.Object target) {
        this.target = target;
    }


    @Override
    public void onClick(Dialog dialog) {
        WordEditActivity.startPurchaseFromLimitDialog((WordEditActivity) target, dialog);
    }


    @Override
    public void onClick(SyladexEditWordSettingsDialog.ResultEnum params) {

        WordEditActivity.onSettingsDialogResult((WordEditActivity) target, params);
    }


    @Override
    public void onClick(SyladexPopupDialog.DialogResult result) {

        WordEditActivity.onDuplicateWordDialogResult((Runnable) target, result);
    }
}
