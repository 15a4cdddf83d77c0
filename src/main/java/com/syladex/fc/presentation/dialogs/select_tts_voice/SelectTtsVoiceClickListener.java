/*
 * Routes clicks on the voice selection dialog to its handler methods through one listener class,
 * choosing the handler by the kind number fixed at construction. Each click passes the dialog and
 * the clicked view on.
 */
package com.syladex.fc.presentation.dialogs.select_tts_voice;

import android.view.View;

public final class SelectTtsVoiceClickListener implements View.OnClickListener {
    public final SelectTtsVoiceDialog         dialog;
    public final int                          kind;

    public SelectTtsVoiceClickListener(SelectTtsVoiceDialog dialog,
                int kind
    ) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 through 5 map to close, OK, cancel, play sample, tune and select; kind 6 and any
        // other value go to the reset handler.
        switch (this.kind) {
            case 0:
                SelectTtsVoiceDialog.onCloseClick(this.dialog, view);
                return;
            case 1:
                SelectTtsVoiceDialog.onOkClick(this.dialog, view);
                return;
            case 2:
                SelectTtsVoiceDialog.onCancelClick(this.dialog, view);
                return;
            case 3:
                SelectTtsVoiceDialog.onPlaySampleClick(this.dialog, view);
                return;
            case 4:
                SelectTtsVoiceDialog.onTuneVoiceClick(this.dialog, view);
                return;
            case 5:
                SelectTtsVoiceDialog.onSelectVoiceClick(this.dialog, view);
                return;
            default:
                SelectTtsVoiceDialog.onResetClick(this.dialog, view);
        }
    }
}
