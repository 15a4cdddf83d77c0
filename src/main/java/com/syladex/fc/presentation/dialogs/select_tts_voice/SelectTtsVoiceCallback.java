/*
 * Adapts the dialog's Kotlin companion handlers to a single Function1 type, so one class can serve
 * as several observers or callbacks. The constructor fixes a kind number, and each invoke call
 * casts its argument to the type that kind expects and forwards it with the dialog.
 */
package com.syladex.fc.presentation.dialogs.select_tts_voice;

import com.syladex.fc.app.states.ActionState;
import com.syladex.fc.app.states.ExtendedActionState;
import com.syladex.fc.app.states.ExtendedVisibleState;
import com.syladex.fc.presentation.dialogfragments.infos.VoiceListDialogInfo;
import com.syladex.fc.presentation.dialogfragments.infos.VoiceTuningInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.List;

public final class SelectTtsVoiceCallback implements Function1 {
    public final SelectTtsVoiceDialog         dialog;
    /**
     * Selects the handler and fixes which argument type invoke must receive; pairing a kind with
     * the wrong argument type throws ClassCastException at the cast.
     */
    public final int                          kind;

    public SelectTtsVoiceCallback(SelectTtsVoiceDialog dialog,
                                  int kind
    ) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke(Object obj) {
        // Every branch returns Unit.INSTANCE because a Kotlin Function1 must yield a value, even
        // though the handlers produce none that matters here.
        switch (this.kind) {
            case 0:
                // Kind 0 expects an ActionState.Data, while kinds 4 and 5 both take
                // ExtendedActionState.Data but go to different handlers, so the kind number alone
                // tells them apart.
                SelectTtsVoiceDialog.Companion.observeCloseApp(this.dialog, (ActionState.Data) obj);
                return Unit.INSTANCE;
            case 1:
                SelectTtsVoiceDialog.Companion.applyVoiceTuning(this.dialog, (VoiceTuningInfo) obj);
                return Unit.INSTANCE;
            case 2:
                SelectTtsVoiceDialog.Companion.showVoiceList(this.dialog, (VoiceListDialogInfo) obj);
                return Unit.INSTANCE;
            case 3:
                SelectTtsVoiceDialog.Companion.observeVoiceList(this.dialog, (ExtendedVisibleState.Data) obj);
                return Unit.INSTANCE;
            case 4:
                SelectTtsVoiceDialog.Companion.observeVoiceTuning(this.dialog, (ExtendedActionState.Data) obj);
                return Unit.INSTANCE;
            case 5:
                SelectTtsVoiceDialog.Companion.observeBlockedModes(this.dialog, (ExtendedActionState.Data) obj);
                return Unit.INSTANCE;
            // Every kind other than 0 to 5 is treated as a blocking modes update. An unknown kind is
            // not rejected, so new observers need their own case above.
            default:
                SelectTtsVoiceDialog.Companion.applyBlockedModes(this.dialog, (List) obj);
                return Unit.INSTANCE;
        }
    }
}
