package com.syladex.fc.presentation.dialogs;

import functions.NoArgFunction;

/**
 * kind 0 returns the primary callback's result. Any other value returns the secondary one.
 */
public final class UnlockPremiumImagesSupplier implements NoArgFunction {
    public final int kind;
    public final UnlockPremiumImagesDialog.Builder builder;

    public UnlockPremiumImagesSupplier(UnlockPremiumImagesDialog.Builder builder, int i) {
        this.kind = i;
        this.builder = builder;
    }

    @Override // functions.NoArgFunction
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return UnlockPremiumImagesDialog.Builder.primaryButtonCallback(this.builder);
            default:
                return UnlockPremiumImagesDialog.Builder.secondaryButtonCallback(this.builder);
        }
    }
}
