/*
 * Dispatches clicks from TtsSettingsDialog views to one of three static dialog methods, chosen by
 * the selector set at construction.
 */
package com.syladex.fc.presentation.dialogfragments.views.tts_settings_dialog;

import android.view.View;

public final class TtsSettingsDialogClickListener implements View.OnClickListener {
    public final int switching_field;
    public final TtsSettingsDialog ttsSettingsDialog;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int which = this.switching_field;
        if (which == 0) {
            TtsSettingsDialog.onMoreProfileInfoPressed(this.ttsSettingsDialog, view);
        } else if (which == 1) {
            TtsSettingsDialog.onMoreProfileInfoClicked(this.ttsSettingsDialog, view);
        } else {
            TtsSettingsDialog.onOkClicked(this.ttsSettingsDialog, view);
        }
    }

    public TtsSettingsDialogClickListener(TtsSettingsDialog ttsSettingsDialog, int which) {
        this.switching_field = which;
        this.ttsSettingsDialog = ttsSettingsDialog;
    }
}
