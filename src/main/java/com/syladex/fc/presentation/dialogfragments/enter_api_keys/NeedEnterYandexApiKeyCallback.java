/*
 * Passes Function1 arguments to one of two static handlers on NeedEnterYandexApiKeyDialog and
 * returns whatever that handler returns.
 */
package com.syladex.fc.presentation.dialogfragments.enter_api_keys;

import com.syladex.fc.app.states.ExtendedActionState;

public final class NeedEnterYandexApiKeyCallback implements kotlin.jvm.functions.Function1 {
    public final int index;
    public final NeedEnterYandexApiKeyDialog dialog;

    public NeedEnterYandexApiKeyCallback(NeedEnterYandexApiKeyDialog needEnterYandexApiKeyDialog, int i) {
        this.index = i;
        this.dialog = needEnterYandexApiKeyDialog;
    }

    @Override
    public final Object invoke(Object obj) {
        // Index 0 expects ExtendedActionState.Data; any other index expects
        // NeedEnterYandexApiKeyViewModel.CloseInformation, so pairing the wrong index and value
        // throws ClassCastException.
        switch (this.index) {
            case 0:
                return NeedEnterYandexApiKeyDialog.onCloseData(this.dialog, (ExtendedActionState.Data) obj);
            default:
                return NeedEnterYandexApiKeyDialog.onCloseInformation(this.dialog, (NeedEnterYandexApiKeyViewModel.CloseInformation) obj);
        }
    }
}
