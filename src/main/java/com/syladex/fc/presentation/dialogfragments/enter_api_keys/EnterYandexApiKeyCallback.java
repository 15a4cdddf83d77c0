package com.syladex.fc.presentation.dialogfragments.enter_api_keys;

import com.syladex.fc.app.states.ExtendedActionState;

/**
 * The constructor index selects which dialog handler runs. Its order differs from the DeepL
 * callback, so the same index does not mean the same event.
 */
public final class EnterYandexApiKeyCallback implements kotlin.jvm.functions.Function1 {
    public final int index;
    public final EnterYandexApiKeyDialog dialog;

    public EnterYandexApiKeyCallback(EnterYandexApiKeyDialog enterYandexApiKeyDialog, int i) {
        this.index = i;
        this.dialog = enterYandexApiKeyDialog;
    }

    @Override
    public final Object invoke(Object obj) {
        // Cases 0 and 4 to 7 unbox a Boolean and throw on null. Cases 1 and 8 cast to
        // ExtendedActionState.Data. Indexes above 7 all reach handleCheckingStatusAction.
        switch (this.index) {
            case 0:
                return EnterYandexApiKeyDialog.handleEditFieldSignal(this.dialog, ((Boolean) obj).booleanValue());
            case 1:
                return EnterYandexApiKeyDialog.handleAllowEnteringKeyAction(this.dialog, (ExtendedActionState.Data) obj);
            case 2:
                return EnterYandexApiKeyDialog.handleKeyCheckingStatusChanged(this.dialog, (KeyCheckingStatus) obj);
            case 3:
                return EnterYandexApiKeyDialog.handleApiKeyChanged(this.dialog, (String) obj);
            case 4:
                return EnterYandexApiKeyDialog.handleProgressBarSignal(this.dialog, ((Boolean) obj).booleanValue());
            case 5:
                return EnterYandexApiKeyDialog.handleEnableOkButtonSignal(this.dialog, ((Boolean) obj).booleanValue());
            case 6:
                return EnterYandexApiKeyDialog.handleCloseSignal(this.dialog, ((Boolean) obj).booleanValue());
            case 7:
                return EnterYandexApiKeyDialog.handleKeyCheckingStatusVisibility(this.dialog, ((Boolean) obj).booleanValue());
            default:
                return EnterYandexApiKeyDialog.handleCheckingStatusAction(this.dialog, (ExtendedActionState.Data) obj);
        }
    }
}
