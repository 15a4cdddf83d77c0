/*
 * Supplies one of three results from GoogleImageLoaderDialog on each invoke: the view model, or
 * what its back-press dismissal or post-action dismissal method returns.
 */
package com.syladex.fc.presentation.dialogfragments.image_loader;

public final class GoogleImageLoaderSupplier implements kotlin.jvm.functions.Function0 {
    public final int index;
    public final GoogleImageLoaderDialog dialog;

    public GoogleImageLoaderSupplier(GoogleImageLoaderDialog googleImageLoaderDialog, int i) {
        this.index = i;
        this.dialog = googleImageLoaderDialog;
    }

    @Override
    public final Object invoke() {
        // Each invoke calls the target again, since nothing is cached between calls; indices other
        // than 0 and 1 all reach dismissAfterAct.
        switch (this.index) {
            case 0:
                return GoogleImageLoaderDialog.createViewModel(this.dialog);
            case 1:
                return GoogleImageLoaderDialog.onBackPressedDismiss(this.dialog);
            default:
                return GoogleImageLoaderDialog.dismissAfterAct(this.dialog);
        }
    }
}
