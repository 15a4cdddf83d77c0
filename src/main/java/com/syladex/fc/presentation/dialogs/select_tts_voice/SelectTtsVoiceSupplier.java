/*
 * Supplies, on each invoke call, either the dialog's view model factory or its voice adapter,
 * depending on the kind passed to the constructor.
 */
package com.syladex.fc.presentation.dialogs.select_tts_voice;

import kotlin.jvm.functions.Function0;

public final class SelectTtsVoiceSupplier implements Function0 {
    public final int kind;
    public final SelectTtsVoiceDialog dialog;

    public SelectTtsVoiceSupplier(
                SelectTtsVoiceDialog dialog, int kind
    ) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke() {
        // Only kind 0 yields the factory; every other kind, not just 1, yields the adapter.
        switch (this.kind) {
            case 0:
                return SelectTtsVoiceDialog.createViewModelFactory(this.dialog);
            default:
                return SelectTtsVoiceDialog.createVoiceAdapter(this.dialog);
        }
    }
}
