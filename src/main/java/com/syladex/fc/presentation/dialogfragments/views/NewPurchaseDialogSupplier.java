/*
 * A Function0 over three no-argument static methods of NewPurchaseDialog; invoke runs the method
 * the final selector names and returns its result.
 */
package com.syladex.fc.presentation.dialogfragments.views;

import kotlin.jvm.functions.Function0;

public final class NewPurchaseDialogSupplier implements Function0 {
    public final int selector;
    public final NewPurchaseDialog dialog;

    public NewPurchaseDialogSupplier(NewPurchaseDialog dialog, int selector) {
        this.selector = selector;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke() {
        Object ex;

        // 0 handles the back press and 1 resolves the view model; every other value, not only 2,
        // shows progress.
        switch (selector) {
            case 0:
                ex = NewPurchaseDialog.handleBackPressed(dialog);
                break;

            case 1:
                ex = NewPurchaseDialog.resolveViewModel(dialog);
                break;

            default:
                ex = NewPurchaseDialog.showProgress(dialog);
                break;
        }

        return ex;
    }
}
