/*
 * Adapts two TtsPronunciationDialog provider methods to the Kotlin no-argument function type,
 * calling the chosen provider anew on each invoke.
 */
package com.syladex.fc.presentation.features.app_settings.dialogs.views;

import kotlin.jvm.functions.Function0;

public final class TtsPronunciationDialogSupplier implements Function0 {

    // selects which dialog callback this instance forwards to
    public final int variant;
    public final TtsPronunciationDialog dialog;

    public TtsPronunciationDialogSupplier(TtsPronunciationDialog theDialog, int variant){
        this.variant = variant;
        this.dialog = theDialog;
    }

    @Override
    public final Object invoke() {
        // Only 0 selects the view model factory; every other value selects the view binding.
        switch (variant) {
            case 0:
                return TtsPronunciationDialog.provideViewModelFactory(dialog);
            default:
                return TtsPronunciationDialog.provideViewBinding(dialog);
        }
    }
}
