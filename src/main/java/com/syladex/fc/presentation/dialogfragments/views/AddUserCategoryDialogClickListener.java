/*
 * Sends clicks from three views of AddUserCategoryDialog to matching static handlers, each of
 * which gets the dialog and the clicked view. The final selector chosen at construction picks the
 * handler.
 */
package com.syladex.fc.presentation.dialogfragments.views;

import android.view.View;

public final class AddUserCategoryDialogClickListener implements View.OnClickListener {
    public final int selector;
    public final AddUserCategoryDialog dialog;

    public AddUserCategoryDialogClickListener(AddUserCategoryDialog dialog, int selector) {
        this.selector = selector;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // 0 runs cancel and 1 runs accept; any other value, not only 2, runs the second-name
        // handler.
        switch (selector) {
            case 0:
                AddUserCategoryDialog.onCancelClicked(dialog, v);
                break;

            case 1:
                AddUserCategoryDialog.onAcceptClicked(dialog, v);
                break;

            default:
                AddUserCategoryDialog.onSecondNameClicked(dialog, v);
                break;
        }
    }
}
