/*
 * Supplies one of MainApplication's components on each invoke call: kind 0 the app component, kind
 * 1 the repository, and every other kind the settings.
 */
package com.syladex.fc.presentation.features.app;

import kotlin.jvm.functions.Function0;

public final class MainApplicationSupplier implements Function0 {
    public final MainApplication application;
    public final int kind;

    public MainApplicationSupplier(MainApplication mainApplication, int kind) {
        this.kind = kind;
        this.application = mainApplication;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return MainApplication.provideAppComponent(this.application);
            case 1:
                return MainApplication.provideRepository(this.application);
            default:
                return MainApplication.provideSettings(this.application);
        }
    }
}
