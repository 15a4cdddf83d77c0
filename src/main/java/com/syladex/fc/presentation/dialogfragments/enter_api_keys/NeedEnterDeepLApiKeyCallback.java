/*
 * Passes Function1 arguments to one of two static handlers on NeedEnterDeepLApiKeyDialog and
 * returns whatever that handler returns.
 */
package com.syladex.fc.presentation.dialogfragments.enter_api_keys;

import com.syladex.fc.app.states.ExtendedActionState;

public final class NeedEnterDeepLApiKeyCallback implements kotlin.jvm.functions.Function1 {
    public final int index;
    public final NeedEnterDeepLApiKeyDialog dialog;

    public NeedEnterDeepLApiKeyCallback(NeedEnterDeepLApiKeyDialog needEnterDeepLApiKeyDialog, int i) {
        this.index = i;
        this.dialog = needEnterDeepLApiKeyDialog;
    }

    @Override
    public final Object invoke(Object obj) {
        // Index 0 expects ExtendedActionState.Data; any other index expects
        // NeedEnterDeepLApiKeyViewModel.CloseInformation, so pairing the wrong index and value
        // throws ClassCastException.
        switch (this.index) {
            case 0:
                return NeedEnterDeepLApiKeyDialog.handleCloseData(this.dialog, (ExtendedActionState.Data) obj);
            default:
                return NeedEnterDeepLApiKeyDialog.handleCloseInformation(this.dialog, (NeedEnterDeepLApiKeyViewModel.CloseInformation) obj);
        }
    }
}
