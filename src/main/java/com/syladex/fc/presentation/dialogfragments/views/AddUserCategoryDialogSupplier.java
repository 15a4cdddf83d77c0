/*
 * A Function0 wrapper over three no-argument static methods of AddUserCategoryDialog; invoke
 * returns whatever the method picked by the final selector returns.
 */
package com.syladex.fc.presentation.dialogfragments.views;

import kotlin.jvm.functions.Function0;

public final class AddUserCategoryDialogSupplier implements Function0 {
    public final int selector;
    public final AddUserCategoryDialog dialog;

    public AddUserCategoryDialogSupplier(AddUserCategoryDialog dialog, int selector) {
        this.selector = selector;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke() {
        // 0 and 1 are explicit; any other value runs onEmptyNameWarningShown.
        switch (selector) {
            case 0:
                return AddUserCategoryDialog.onDefaultCategoryHidden(dialog);

            case 1:
                return AddUserCategoryDialog.provideViewModel(dialog);

            default:
                return AddUserCategoryDialog.onEmptyNameWarningShown(dialog);
        }
    }
}
