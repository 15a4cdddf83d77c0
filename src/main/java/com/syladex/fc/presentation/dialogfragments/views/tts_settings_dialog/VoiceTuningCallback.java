/*
 * Connects the voice tuning change callbacks to TtsSettingsDialog. Each instance carries the
 * dialog and the VoiceTuningInfo being edited, so every handler receives the entry that changed.
 * The selector picks one of five handlers: the first two take repeat counts as Integer, and the
 * others take Float values for speech rate and pause adjustments.
 */
package com.syladex.fc.presentation.dialogfragments.views.tts_settings_dialog;

import com.syladex.fc.presentation.dialogfragments.infos.VoiceTuningInfo;

import kotlin.jvm.functions.Function1;

public final class VoiceTuningCallback implements Function1 {
    public final int switching_field;
    public final TtsSettingsDialog ttsSettingsDialog;
    public final VoiceTuningInfo voiceTuningInfo;

    public VoiceTuningCallback(TtsSettingsDialog ttsSettingsDialog, VoiceTuningInfo voiceTuningInfo, int which) {
        this.switching_field = which;
        this.ttsSettingsDialog = ttsSettingsDialog;
        this.voiceTuningInfo = voiceTuningInfo;
    }

    @Override // functions.OneArgFunction
    public final Object invoke(Object obj) {
        // Selectors 0 and 1 need a boxed Integer and all others need a boxed Float, or the cast
        // throws. Any selector above 3 reaches onIncreasePauseChanged.
        switch (this.switching_field) {
            case 0:
                return TtsSettingsDialog.onSayWordTimesChanged(this.ttsSettingsDialog, this.voiceTuningInfo, ((Integer) obj).intValue());
            case 1:
                return TtsSettingsDialog.onSaySampleTimesChangedAction(this.ttsSettingsDialog, this.voiceTuningInfo, ((Integer) obj).intValue());
            case 2:
                return TtsSettingsDialog.onSpeechRateChangedAction(this.ttsSettingsDialog, this.voiceTuningInfo, ((Float) obj).floatValue());
            case 3:
                return TtsSettingsDialog.onDecreasePauseChanged(this.ttsSettingsDialog, this.voiceTuningInfo, ((Float) obj).floatValue());
            default:
                return TtsSettingsDialog.onIncreasePauseChanged(this.ttsSettingsDialog, this.voiceTuningInfo, ((Float) obj).floatValue());
        }
    }
}
