/*
 * A Function0 exposing two no-argument static methods of GoogleDriveIntroDialog; invoke returns
 * the result of the method the selector picks.
 */
package com.syladex.fc.presentation.dialogfragments.views;

import kotlin.jvm.functions.Function0;

public final class GoogleDriveIntroDialogSupplier implements Function0 {
    public final int selector;
    public final GoogleDriveIntroDialog dialog;

    public GoogleDriveIntroDialogSupplier(GoogleDriveIntroDialog dialog, int selector) {
        this.selector = selector;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke() {
        // 0 fetches the view model from the provider; any other value calls onCloseSignal.
        switch (selector) {
            case 0:
                return GoogleDriveIntroDialog.getViewModelFromProvider(dialog);

            default:
                return GoogleDriveIntroDialog.onCloseSignal(dialog);
        }
    }
}
