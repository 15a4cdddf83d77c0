/*
 * Adapts two GoogleSheetsAccountDialog provider methods to the Kotlin no-argument function type,
 * calling the chosen provider anew on each invoke.
 */
package com.syladex.fc.presentation.features.app_settings.dialogs.views;

import kotlin.jvm.functions.Function0;

public final class GoogleSheetsAccountDialogSupplier implements Function0 {

    // selects which dialog callback this instance forwards to
    public final int variant;
    public final GoogleSheetsAccountDialog dialog;

    public GoogleSheetsAccountDialogSupplier(GoogleSheetsAccountDialog theDialog, int variant){
        this.variant = variant;
        this.dialog = theDialog;
    }

    @Override
    public final Object invoke() {
        // Only 0 selects the view model factory; any other value, negatives included, selects the
        // view binding.
        switch (variant) {
            case 0:
                return GoogleSheetsAccountDialog.provideViewModelFactory(dialog);
            default:
                return GoogleSheetsAccountDialog.provideViewBinding(dialog);
        }
    }
}
