/*
 * Adapts two SpacedRepetitionDialog provider methods to the Kotlin no-argument function type,
 * calling the chosen provider anew on each invoke.
 */
package com.syladex.fc.presentation.features.app_settings.dialogs;

import kotlin.jvm.functions.Function0;

public final class SpacedRepetitionDialogSupplier implements Function0 {

    // selects which dialog callback this instance forwards to
    public final int variant;
    public final SpacedRepetitionDialog dialog;

    public SpacedRepetitionDialogSupplier(SpacedRepetitionDialog theDialog, int variant){
        this.variant = variant;
        this.dialog = theDialog;
    }

    @Override
    public final Object invoke() {
        // Only 0 selects the view model factory; every other value selects the view binding.
        switch (variant) {
            case 0:
                return SpacedRepetitionDialog.provideViewModelFactory(dialog);
            default:
                return SpacedRepetitionDialog.provideViewBinding(dialog);
        }
    }
}
