/*
 * Forwards checked-state changes from RoundedCheckbox controls to one of four static handlers,
 * chosen by the kind fixed at construction. The stored target is cast to the type that the chosen
 * handler expects, so a kind paired with a target of another type fails with ClassCastException
 * when the box is toggled. Kinds 0, 1 and 2 each return from their own case, and every other
 * value, negative ones included, falls through to the CrashReportDialog handler.
 */
package com.syladex.fc.presentation.core.helpers;

import com.syladex.fc.presentation.controls.buttons.GeneralButton;
import com.syladex.fc.presentation.controls.buttons.RoundedCheckbox;
import com.syladex.fc.presentation.dialogfragments.views.GoogleDriveIntroDialog;
import com.syladex.fc.presentation.dialogs.SyladexEditWordSettingsDialog;
import com.syladex.fc.presentation.dialogs.privacy.CrashReportDialog;

// Kind 0 - PredefinedCategoriesHelper.onAgreementCheckedChanged
// Kind 1 - GoogleDriveIntroDialog.onAgreementCheckedChanged
// Kind 2 - SyladexEditWordSettingsDialog.Builder.onDuplicatesCheckedChanged
// Any other kind - CrashReportDialog.onDontAskAgainToggled

public final class CheckedChangeDispatcher implements RoundedCheckbox.OnCheckedChangeListener {

    public final int kind;
    public final Object target;

    /**
     * The target comes first and the kind second; PredefinedCategoriesHelper passes its positive
     * button with kind 0.
     */
    public CheckedChangeDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(RoundedCheckbox checkbox, boolean checked) {
        switch (this.kind) {
            case 0: {
                PredefinedCategoriesHelper.onAgreementCheckedChanged((GeneralButton)this.target, checkbox, checked);
                return;
            }
            case 1: {
                GoogleDriveIntroDialog.onAgreementCheckedChanged((GoogleDriveIntroDialog)this.target, checkbox, checked);
                return;
            }
            case 2: {
                SyladexEditWordSettingsDialog.Builder.handleDuplicatesCheckedChanged((SyladexEditWordSettingsDialog.Builder)this.target, checkbox, checked);
                return;
            }
            default:
        }
        CrashReportDialog.onDontAskAgainToggled((CrashReportDialog)this.target, checkbox, checked);
    }
}
