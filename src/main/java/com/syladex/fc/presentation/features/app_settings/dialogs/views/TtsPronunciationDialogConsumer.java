/*
 * Adapts three TtsPronunciationDialog callbacks to the Kotlin one-argument function type, casting
 * the untyped argument to what the chosen callback expects and returning that callback's result.
 */
package com.syladex.fc.presentation.features.app_settings.dialogs.views;

import com.syladex.fc.app.states.ActionState;
import com.syladex.fc.app.states.replayed.ReplayedExtendedActionState;
import kotlin.jvm.functions.Function1;
import tts.data.TtsPronunciationRules;

public final class TtsPronunciationDialogConsumer implements Function1 {

    // selects which dialog callback this instance forwards to
    public final int variant;
    public final TtsPronunciationDialog dialog;

    public TtsPronunciationDialogConsumer(TtsPronunciationDialog theDialog, int variant){
        this.variant = variant;
        this.dialog = theDialog;
    }

    @Override
    public final Object invoke(Object object) {
        // 0 takes pronunciation rules and 1 a replayed extended action state; any other value must
        // carry ActionState.Data, and a mismatched argument throws ClassCastException.
        switch (variant) {
            case 0:
                return TtsPronunciationDialog.onPronunciationRulesChanged(dialog, (TtsPronunciationRules) object);
            case 1:
                return TtsPronunciationDialog.onReplayedActionStateChanged(dialog, (ReplayedExtendedActionState.Data) object);
            default:
                return TtsPronunciationDialog.onActionStateChanged(dialog, (ActionState.Data) object);
        }
    }
}
