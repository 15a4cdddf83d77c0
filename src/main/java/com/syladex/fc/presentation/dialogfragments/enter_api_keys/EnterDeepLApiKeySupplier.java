/*
 * Supplies either the view model or the string provider for EnterDeepLApiKeyDialog through
 * Function0, with the constructor index choosing which static factory runs on each invoke.
 */
package com.syladex.fc.presentation.dialogfragments.enter_api_keys;

public final class EnterDeepLApiKeySupplier implements kotlin.jvm.functions.Function0 {
    public final int index;
    public final EnterDeepLApiKeyDialog dialog;

    public EnterDeepLApiKeySupplier(EnterDeepLApiKeyDialog enterDeepLApiKeyDialog, int i) {
        this.index = i;
        this.dialog = enterDeepLApiKeyDialog;
    }

    @Override
    public final Object invoke() {
        // Only 0 returns the view model; any other index returns the string provider.
        switch (this.index) {
            case 0:
                return EnterDeepLApiKeyDialog.createViewModel(this.dialog);
            default:
                return EnterDeepLApiKeyDialog.createStringProvider(this.dialog);
        }
    }
}
