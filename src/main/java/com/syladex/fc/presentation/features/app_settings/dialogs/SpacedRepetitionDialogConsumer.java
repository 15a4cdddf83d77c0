/*
 * Adapts five SpacedRepetitionDialog callbacks to the Kotlin one-argument function type, one per
 * variant, casting the untyped argument before forwarding it and returning whatever that callback
 * returns.
 */
package com.syladex.fc.presentation.features.app_settings.dialogs;

import android.app.Dialog;

import com.syladex.fc.presentation.features.app_settings.viewmodels.SpacedRepetitionViewModel;
import kotlin.jvm.functions.Function1;

public final class SpacedRepetitionDialogConsumer implements Function1 {

    // selects which dialog callback this instance forwards to
    public final int variant;
    public final SpacedRepetitionDialog dialog;

    public SpacedRepetitionDialogConsumer(SpacedRepetitionDialog theDialog, int variant){
        this.variant = variant;
        this.dialog = theDialog;
    }

    @Override
    public final Object invoke(Object object) {
        // Variants 0 to 3 map to dialog creation, the enabled flag, boxes info and loading; any
        // other value is taken as box settings.
        switch (variant) {
            case 0:
                return SpacedRepetitionDialog.onDialogCreated(dialog, (Dialog) object);
            case 1:
                {
                    // Unboxing throws NullPointerException on a null argument and
                    // ClassCastException if the value is not a Boolean, so the callback is never
                    // reached in either case.
                    boolean booleanValue = (Boolean) object;
                    return SpacedRepetitionDialog.onSpacedRepetitionEnabledChanged(dialog, booleanValue);
                }
            case 2:
                return SpacedRepetitionDialog.onBoxesInfoChanged(dialog, (SpacedRepetitionViewModel.BoxesInfo) object);
            case 3:
                {
                    boolean booleanValue = (Boolean) object;
                    // Same unboxing rule as the enabled flag applies to the loading flag.
                    return SpacedRepetitionDialog.onLoadingChanged(dialog, booleanValue);
                }
            default:
                return SpacedRepetitionDialog.onBoxSettingsChanged(dialog, (SpacedRepetitionViewModel.BoxSettings) object);
        }
    }
}
