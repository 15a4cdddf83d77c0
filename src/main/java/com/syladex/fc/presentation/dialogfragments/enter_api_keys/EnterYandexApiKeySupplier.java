/*
 * Supplies either the view model or the string provider for EnterYandexApiKeyDialog on each
 * invoke, choosing by the constructor index and delegating to the dialog's static provider
 * methods.
 */
package com.syladex.fc.presentation.dialogfragments.enter_api_keys;

public final class EnterYandexApiKeySupplier implements kotlin.jvm.functions.Function0 {
    public final int index;
    public final EnterYandexApiKeyDialog dialog;

    public EnterYandexApiKeySupplier(EnterYandexApiKeyDialog enterYandexApiKeyDialog, int i) {
        this.index = i;
        this.dialog = enterYandexApiKeyDialog;
    }

    @Override
    public final Object invoke() {
        // Index 0 returns the view model; every other value returns the string provider.
        switch (this.index) {
            case 0:
                return EnterYandexApiKeyDialog.provideViewModel(this.dialog);
            default:
                return EnterYandexApiKeyDialog.provideStringProvider(this.dialog);
        }
    }
}
