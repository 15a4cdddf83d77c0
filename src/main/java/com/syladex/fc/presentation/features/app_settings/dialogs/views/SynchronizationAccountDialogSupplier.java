/*
 * Adapts three SynchronizationAccountDialog provider methods to the Kotlin no-argument function
 * type, calling the chosen provider anew on each invoke.
 */
package com.syladex.fc.presentation.features.app_settings.dialogs.views;

import kotlin.jvm.functions.Function0;

public final class SynchronizationAccountDialogSupplier implements Function0 {

    // selects which dialog callback this instance forwards to
    public final int variant;
    public final SynchronizationAccountDialog dialog;

    public SynchronizationAccountDialogSupplier(SynchronizationAccountDialog theDialog, int variant){
        this.variant = variant;
        this.dialog = theDialog;
    }

    @Override
    public final Object invoke() {
        // 0 gives the dialog's own view model factory and 1 the view binding; any other value,
        // including 2 or a negative, gives the common view model factory.
        switch (variant) {
            case 0:
                return SynchronizationAccountDialog.provideViewModelFactory(dialog);
            case 1:
                return SynchronizationAccountDialog.provideViewBinding(dialog);
            default:
                return SynchronizationAccountDialog.provideCommonViewModelFactory(dialog);
        }
    }
}
