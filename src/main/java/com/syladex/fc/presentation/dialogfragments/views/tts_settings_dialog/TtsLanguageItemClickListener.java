/*
 * Forwards view clicks to one of three static TtsLanguageItem handlers, chosen by the selector
 * given at construction, and passes the clicked view along.
 */
package com.syladex.fc.presentation.dialogfragments.views.tts_settings_dialog;

import android.view.View;

public final class TtsLanguageItemClickListener implements View.OnClickListener {
    public final int switching_field;
    public final TtsLanguageItem ttsLanguageItem;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int which = this.switching_field;
        if (which == 0) {
            TtsLanguageItem.voicePressed(this.ttsLanguageItem, view);
        } else if (which == 1) {
            TtsLanguageItem.decreasePauseClicked(this.ttsLanguageItem, view);
        } else {
            TtsLanguageItem.increasePauseClicked(this.ttsLanguageItem, view);
        }
    }

    public TtsLanguageItemClickListener(TtsLanguageItem ttsLanguageItem, int which) {
        this.switching_field = which;
        this.ttsLanguageItem = ttsLanguageItem;
    }
}
