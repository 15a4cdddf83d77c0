package com.syladex.fc.presentation.dialogs.select_tts_voice;

import com.syladex.fc.app.states.ActionState;
import com.syladex.fc.app.states.ExtendedActionState;
import com.syladex.fc.app.states.ExtendedVisibleState;
import com.syladex.fc.presentation.dialogfragments.infos.VoiceListDialogInfo;
import com.syladex.fc.presentation.dialogfragments.infos.VoiceTuningInfo;

import kotlin.jvm.functions.Function1;

import java.util.List;

/**
 * One class serves as seven dialog observers. kind picks the handler, and obj must have the type
 * that handler casts to, otherwise invoke throws ClassCastException.
 */
public final class SelectTtsVoiceCallback implements Function1 {
    public final SelectTtsVoiceDialog         dialog;
    public final int                          kind;

    public SelectTtsVoiceCallback(SelectTtsVoiceDialog dialog,
                                  int kind
    ) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return SelectTtsVoiceDialog.onActionStateChanged(this.dialog, (ActionState.Data) obj);
            case 1:
                return SelectTtsVoiceDialog.onVoiceTuningInfoChanged(this.dialog, (VoiceTuningInfo) obj);
            case 2:
                return SelectTtsVoiceDialog.onVoiceListDialogInfoChanged(this.dialog, (VoiceListDialogInfo) obj);
            case 3:
                return SelectTtsVoiceDialog.onExtendedVisibleStateChanged(this.dialog, (ExtendedVisibleState.Data) obj);
            case 4:
                return SelectTtsVoiceDialog.onExtendedActionStateChanged(this.dialog, (ExtendedActionState.Data) obj);
            case 5:
                return SelectTtsVoiceDialog.onSecondaryExtendedActionStateChanged(this.dialog, (ExtendedActionState.Data) obj);
            // Every kind other than 0 to 5 is treated as a voice list update. An unknown kind is
            // not rejected, so new observers need their own case above.
            default:
                return SelectTtsVoiceDialog.onVoicesChanged(this.dialog, (List) obj);
        }
    }
}
