/*
 * A single Function1 class for three callbacks of GoogleDriveIntroDialog. invoke casts its
 * argument to the type expected by the handler the final selector names, calls that handler with
 * the dialog and returns its result.
 */
package com.syladex.fc.presentation.dialogfragments.views;

import com.syladex.fc.app.states.ActionState;
import com.syladex.fc.app.states.ExtendedActionState;
import com.syladex.fc.presentation.dialogfragments.view_models.GoogleDriveIntroViewModel;

import kotlin.jvm.functions.Function1;

public final class GoogleDriveIntroDialogCallback implements Function1 {
    public final int selector;
    public final GoogleDriveIntroDialog dialog;

    public GoogleDriveIntroDialogCallback(GoogleDriveIntroDialog dialog, int selector) {
        this.selector = selector;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke(Object value) {
        // Assigned on each branch, so the single return below always has a value.
        Object ex;
        // 0 takes ExtendedActionState.Data and 1 takes plain ActionState.Data; every other
        // selector expects GoogleDriveIntroViewModel.AgreementInfo.
        switch (selector) {
            case 0:
                ex = GoogleDriveIntroDialog.onAgreementActed(
                        dialog, (ExtendedActionState.Data) value);
                break;
            case 1:
                ex = GoogleDriveIntroDialog.onCloseActionState(
                        dialog, (ActionState.Data) value);
                break;
            default:
                ex = GoogleDriveIntroDialog.onAgreementInfoReceived(
                        dialog, (GoogleDriveIntroViewModel.AgreementInfo) value);
                break;
        }
        return ex;
    }
}
