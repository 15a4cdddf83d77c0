/*
 * Forwards a Function1 argument to one of nine instance handlers on EnterYandexApiKeyDialog,
 * picked by the index fixed at construction. Unlike the DeepL callback, these handlers return
 * nothing here, so every branch breaks out and invoke returns kotlin.Unit.
 */
package com.syladex.fc.presentation.dialogfragments.enter_api_keys;

import com.syladex.fc.app.states.ExtendedActionState;

public final class EnterYandexApiKeyCallback implements kotlin.jvm.functions.Function1 {
    public final int index;
    public final EnterYandexApiKeyDialog dialog;

    public EnterYandexApiKeyCallback(EnterYandexApiKeyDialog enterYandexApiKeyDialog, int i) {
        this.index = i;
        this.dialog = enterYandexApiKeyDialog;
    }

    @Override
    public final Object invoke(Object obj) {
        // Each branch casts the argument to its handler's parameter type; null on a Boolean branch
        // fails on unboxing, and indices outside 0 to 7 all reach handleCheckingStatusAction.
        switch (this.index) {
            case 0:
                this.dialog.handleEditFieldSignal(((Boolean) obj).booleanValue());
                break;
            case 1:
                this.dialog.handleAllowEnteringKeyAction((ExtendedActionState.Data) obj);
                break;
            case 2:
                this.dialog.handleKeyCheckingStatusChanged((KeyCheckingStatus) obj);
                break;
            case 3:
                this.dialog.handleApiKeyChanged((String) obj);
                break;
            case 4:
                this.dialog.handleProgressBarSignal(((Boolean) obj).booleanValue());
                break;
            case 5:
                this.dialog.handleEnableOkButtonSignal(((Boolean) obj).booleanValue());
                break;
            case 6:
                this.dialog.handleCloseSignal(((Boolean) obj).booleanValue());
                break;
            case 7:
                this.dialog.handleKeyCheckingStatusVisibility(((Boolean) obj).booleanValue());
                break;
            default:
                this.dialog.handleCheckingStatusAction((ExtendedActionState.Data) obj);
        }
        // Function1 must return an Object, so Unit.INSTANCE stands as the result for every branch.
        return kotlin.Unit.INSTANCE;
    }
}
