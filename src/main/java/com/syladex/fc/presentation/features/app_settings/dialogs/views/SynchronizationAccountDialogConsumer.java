/*
 * Adapts ten SynchronizationAccountDialog callbacks to the Kotlin one-argument function type, one
 * per variant, casting the untyped argument before forwarding it and returning that callback's
 * result. Several callbacks share an argument type, so the variant alone decides which stream of
 * account or synchronization state an argument belongs to.
 */
package com.syladex.fc.presentation.features.app_settings.dialogs.views;

import com.syladex.fc.app.states.ActionState;
import com.syladex.fc.app.states.ExtendedActionState;
import com.syladex.fc.app.states.ExtendedVisibleState;
import com.syladex.fc.app.states.VisibleState;
import com.syladex.fc.domain.entities.UserInformation;
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog;
import com.syladex.fc.presentation.features.app_settings.dialogs.viewmodels.SynchronizationAccountViewModel;
import kotlin.jvm.functions.Function1;

public final class SynchronizationAccountDialogConsumer implements Function1 {

    // selects which dialog callback this instance forwards to
    public final int variant;
    public final SynchronizationAccountDialog dialog;

    public SynchronizationAccountDialogConsumer(SynchronizationAccountDialog theDialog, int variant){
        this.variant = variant;
        this.dialog = theDialog;
    }

    @Override
    public final Object invoke(Object object) {
        // A wrong argument type throws ClassCastException at the cast, so each instance must be
        // attached to a source of the matching type.
        switch (variant) {
            case 0:
                // Variant 0 and variant 8 both take ExtendedActionState.Data; swapping them
                // compiles and runs but sends account state to the synchronization handler and
                // back.
                return SynchronizationAccountDialog.onAccountActionStateChanged(dialog, (ExtendedActionState.Data) object);
            case 1:
                // Variants 1 and 9 both take VisibleState.Data, so the same caution about swapped
                // numbers applies here.
                return SynchronizationAccountDialog.onAccountVisibleStateChanged(dialog, (VisibleState.Data) object);
            case 2:
                return SynchronizationAccountDialog.onExtendedVisibleStateChanged(dialog, (ExtendedVisibleState.Data) object);
            case 3:
                return SynchronizationAccountDialog.onPopupDialogResult(dialog, (SyladexPopupDialog.DialogResult) object);
            case 4:
                {
                    // Unboxing throws NullPointerException on a null argument and
                    // ClassCastException if the value is not a Long.
                    long longValue = (Long) object;
                    return SynchronizationAccountDialog.onLastSyncTimeChanged(dialog, longValue);
                }
            case 5:
                return SynchronizationAccountDialog.onShowToast(dialog, (SynchronizationAccountViewModel.ToastType) object);
            case 6:
                return SynchronizationAccountDialog.onUserInformationChanged(dialog, (UserInformation) object);
            case 7:
                return SynchronizationAccountDialog.onActionStateChanged(dialog, (ActionState.Data) object);
            case 8:
                return SynchronizationAccountDialog.onSynchronizationActionStateChanged(dialog, (ExtendedActionState.Data) object);
            default:
                // Every variant outside 0 to 8, negatives included, lands on the synchronization
                // visible-state handler.
                return SynchronizationAccountDialog.onSynchronizationVisibleStateChanged(dialog, (VisibleState.Data) object);
        }
    }
}
