/*
 * A Function0 covering five no-argument static methods of LanguageSelectionDialog; invoke returns
 * the result of the method the final selector picks.
 */
package com.syladex.fc.presentation.dialogfragments.views;

import kotlin.jvm.functions.Function0;

public final class LanguageSelectionDialogSupplier implements Function0 {
    public final int selector;
    public final LanguageSelectionDialog dialog;

    public LanguageSelectionDialogSupplier(LanguageSelectionDialog dialog, int selector) {
        this.selector = selector;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke() {
        // 0 to 3 are explicit; 4 and every other value call handleCloseAction.
        switch (selector) {
            case 0:
                return LanguageSelectionDialog.handleBackPressed(dialog);

            case 1:
                return LanguageSelectionDialog.handleHideProgress(dialog);

            case 2:
                return LanguageSelectionDialog.handleShowProgress(dialog);

            case 3:
                return LanguageSelectionDialog.provideViewModel(dialog);

            default:
                return LanguageSelectionDialog.handleCloseAction(dialog);
        }
    }
}
