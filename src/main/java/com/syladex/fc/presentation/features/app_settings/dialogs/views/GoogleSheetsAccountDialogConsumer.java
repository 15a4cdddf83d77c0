/*
 * Adapts seven GoogleSheetsAccountDialog callbacks to the Kotlin one-argument function type, so
 * each observed stream in the dialog can be wired to its own instance by variant number. invoke
 * casts the untyped argument to the type the chosen callback expects and returns that callback's
 * result unchanged.
 */
package com.syladex.fc.presentation.features.app_settings.dialogs.views;

import com.syladex.fc.app.states.ActionState;
import com.syladex.fc.app.states.ExtendedActionState;
import com.syladex.fc.app.states.ExtendedVisibleState;
import com.syladex.fc.app.states.VisibleState;
import com.syladex.fc.domain.entities.UserInformation;
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog;
import com.syladex.fc.presentation.features.app_settings.dialogs.viewmodels.GoogleSheetsAccountViewModel;
import kotlin.jvm.functions.Function1;

public final class GoogleSheetsAccountDialogConsumer implements Function1 {

    // selects which dialog callback this instance forwards to
    public final int variant;
    public final GoogleSheetsAccountDialog dialog;

    public GoogleSheetsAccountDialogConsumer(GoogleSheetsAccountDialog theDialog, int variant){
        this.variant = variant;
        this.dialog = theDialog;
    }

    @Override
    public final Object invoke(Object object) {
        // Variants 0 to 5 cover toast type, action state, extended action state, visible state,
        // extended visible state and user information; a mismatched argument type throws
        // ClassCastException before the callback runs.
        switch (variant) {
            case 0:
                return GoogleSheetsAccountDialog.onShowToast(dialog, (GoogleSheetsAccountViewModel.ToastType) object);
            case 1:
                return GoogleSheetsAccountDialog.onActionStateChanged(dialog, (ActionState.Data) object);
            case 2:
                return GoogleSheetsAccountDialog.onExtendedActionStateChanged(dialog, (ExtendedActionState.Data) object);
            case 3:
                return GoogleSheetsAccountDialog.onVisibleStateChanged(dialog, (VisibleState.Data) object);
            case 4:
                return GoogleSheetsAccountDialog.onExtendedVisibleStateChanged(dialog, (ExtendedVisibleState.Data) object);
            case 5:
                return GoogleSheetsAccountDialog.onUserInformationChanged(dialog, (UserInformation) object);
            default:
                // Any variant above 5 or below 0 ends here and must be given a popup dialog
                // result.
                return GoogleSheetsAccountDialog.onPopupDialogResult(dialog, (SyladexPopupDialog.DialogResult) object);
        }
    }
}
