/*
 * Supplies zero-argument Kotlin lambdas for TtsSettingsDialog. Each instance returns the result of
 * one of five static dialog methods, picked by its selector: the view model provider, the dismiss
 * action, or one of the show actions.
 */
package com.syladex.fc.presentation.dialogfragments.views.tts_settings_dialog;

import kotlin.jvm.functions.Function0;

public final class TtsSettingsDialogSupplier implements Function0 {
    public final int switching_field;
    public final TtsSettingsDialog ttsSettingsDialog;

    public TtsSettingsDialogSupplier(TtsSettingsDialog ttsSettingsDialog, int which) {
        this.switching_field = which;
        this.ttsSettingsDialog = ttsSettingsDialog;
    }

    @Override // functions.NoArgFunction
    public final Object invoke() {
        // The checks run in order from 0 to 3, and any other selector, such as 4 or 99, returns
        // the result of showPremiumDialogAction.
        int which = this.switching_field;
        if (which == 0) {
            return TtsSettingsDialog.showMoreProfileInfoAction(this.ttsSettingsDialog);
        }
        if (which == 1) {
            return TtsSettingsDialog.provideViewModel(this.ttsSettingsDialog);
        }
        if (which == 2) {
            return TtsSettingsDialog.dismissAction(this.ttsSettingsDialog);
        }
        if (which == 3) {
            return TtsSettingsDialog.showPremiumInfoAction(this.ttsSettingsDialog);
        }
        return TtsSettingsDialog.showPremiumDialogAction(this.ttsSettingsDialog);
    }
}
