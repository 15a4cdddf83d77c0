/*
 * Routes a one-argument Kotlin callback to one of ten static TtsSettingsDialog handlers, chosen by
 * the selector captured with the dialog at construction. Each case casts the argument to the type
 * its handler expects, so an instance must be paired with a value stream that matches its
 * selector. A mismatch fails with ClassCastException when invoke runs. The handler's return value
 * is passed straight back to the caller.
 */
package com.syladex.fc.presentation.dialogfragments.views.tts_settings_dialog;

import android.app.Dialog;

import com.syladex.fc.app.states.ActionState;
import com.syladex.fc.app.states.ExtendedVisibleState;
import com.syladex.fc.app.states.VisibleState;
import com.syladex.fc.presentation.dialogfragments.infos.UpdateVoiceInformation;
import com.syladex.fc.presentation.dialogfragments.infos.VoiceListDialogInfo;

import kotlin.jvm.functions.Function1;
import tts.TtsSettingsMode;

public final class TtsSettingsDialogCallback implements Function1 {
    public final int switching_field;
    public final TtsSettingsDialog ttsSettingsDialog;

    @Override // functions.OneArgFunction
    public final Object invoke(Object obj) {
        // Selectors 0 to 8 each map to one case; any other value, including 9 or a negative
        // number, falls to the default.
        switch (this.switching_field) {
            case 0:
                return TtsSettingsDialog.handleActionState(this.ttsSettingsDialog, (ActionState.Data) obj);
            case 1:
                return TtsSettingsDialog.showVoiceListFromInfo(this.ttsSettingsDialog, (VoiceListDialogInfo) obj);
            case 2:
                return TtsSettingsDialog.handleUpdateLanguages(this.ttsSettingsDialog, (UpdateVoiceInformation) obj);
            case 3:
                return TtsSettingsDialog.handleSettingsMode(this.ttsSettingsDialog, (TtsSettingsMode) obj);
            case 4:
                return TtsSettingsDialog.handleVoiceListVisible(this.ttsSettingsDialog, (ExtendedVisibleState.Data) obj);
            // Cases 5 through 8 all take VisibleState.Data, so mixing up their selectors passes
            // the cast and calls the wrong visibility handler.
            case 5:
                return TtsSettingsDialog.handlePremiumInfoVisible(this.ttsSettingsDialog, (VisibleState.Data) obj);
            case 6:
                return TtsSettingsDialog.handlePremiumVisible(this.ttsSettingsDialog, (VisibleState.Data) obj);
            case 7:
                return TtsSettingsDialog.handleMoreProfileInfoVisible(this.ttsSettingsDialog, (VisibleState.Data) obj);
            case 8:
                return TtsSettingsDialog.handlePremiumSettingsVisibility(this.ttsSettingsDialog, (VisibleState.Data) obj);
            default:
                // The default branch expects the Dialog object itself, so it throws
                // ClassCastException if any other value reaches it.
                return TtsSettingsDialog.onPremiumInfoShown(this.ttsSettingsDialog, (Dialog) obj);
        }
    }

    public TtsSettingsDialogCallback(TtsSettingsDialog ttsSettingsDialog, int which) {
        this.switching_field = which;
        this.ttsSettingsDialog = ttsSettingsDialog;
    }
}
