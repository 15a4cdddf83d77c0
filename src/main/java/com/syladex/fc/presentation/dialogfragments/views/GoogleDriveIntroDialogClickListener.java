/*
 * Forwards clicks from two views of GoogleDriveIntroDialog, along with the dialog and the clicked
 * view, to a static handler chosen by the final selector.
 */
package com.syladex.fc.presentation.dialogfragments.views;

import android.view.View;

public final class GoogleDriveIntroDialogClickListener implements View.OnClickListener {
    public final int selector;
    public final GoogleDriveIntroDialog dialog;

    public GoogleDriveIntroDialogClickListener(GoogleDriveIntroDialog dialog, int selector) {
        this.selector = selector;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Only 0 reaches onCancelClicked; every other selector reaches onContinueClicked.
        switch (selector) {
            case 0:
                GoogleDriveIntroDialog.onCancelClicked(dialog, v);
                break;

            default:
                GoogleDriveIntroDialog.onContinueClicked(dialog, v);
                break;
        }
    }
}
