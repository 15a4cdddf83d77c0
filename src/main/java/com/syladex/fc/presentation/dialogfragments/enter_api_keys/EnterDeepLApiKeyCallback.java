/*
 * Routes one Function1 call to one of nine static forwarding methods on EnterDeepLApiKeyDialog,
 * chosen by the index fixed at construction. The argument is cast to Boolean,
 * ExtendedActionState.Data, KeyCheckingStatus or String to match that target, and the target's
 * result is returned unchanged.
 */
package com.syladex.fc.presentation.dialogfragments.enter_api_keys;

import com.syladex.fc.app.states.ExtendedActionState;

public final class EnterDeepLApiKeyCallback implements kotlin.jvm.functions.Function1 {
    /**
     * Indices 0 to 7 pick specific methods; any other value, negatives included, reaches
     * forwardEnableOkButton, so 8 and 9 behave the same.
     */
    public final int index;
    public final EnterDeepLApiKeyDialog dialog;

    public EnterDeepLApiKeyCallback(EnterDeepLApiKeyDialog enterDeepLApiKeyDialog, int i) {
        this.index = i;
        this.dialog = enterDeepLApiKeyDialog;
    }

    @Override
    public final Object invoke(Object obj) {
        // A mismatched index and argument, e.g. index 6 given a Boolean, throws
        // ClassCastException, and a null on a Boolean branch throws NullPointerException on
        // unboxing.
        switch (this.index) {
            case 0:
                return EnterDeepLApiKeyDialog.forwardClose(this.dialog, ((Boolean) obj).booleanValue());
            case 1:
                return EnterDeepLApiKeyDialog.forwardShowKeyCheckingStatus(this.dialog, ((Boolean) obj).booleanValue());
            case 2:
                return EnterDeepLApiKeyDialog.forwardActedKeyCheckingStatus(this.dialog, (ExtendedActionState.Data) obj);
            case 3:
                return EnterDeepLApiKeyDialog.forwardActedEditFieldUpdate(this.dialog, (ExtendedActionState.Data) obj);
            case 4:
                return EnterDeepLApiKeyDialog.forwardUpdateKeyCheckingStatus(this.dialog, (KeyCheckingStatus) obj);
            case 5:
                return EnterDeepLApiKeyDialog.forwardUpdateEditField(this.dialog, ((Boolean) obj).booleanValue());
            case 6:
                return EnterDeepLApiKeyDialog.forwardUpdateApiKey(this.dialog, (String) obj);
            case 7:
                return EnterDeepLApiKeyDialog.forwardShowProgressBar(this.dialog, ((Boolean) obj).booleanValue());
            default:
                return EnterDeepLApiKeyDialog.forwardEnableOkButton(this.dialog, ((Boolean) obj).booleanValue());
        }
    }
}
