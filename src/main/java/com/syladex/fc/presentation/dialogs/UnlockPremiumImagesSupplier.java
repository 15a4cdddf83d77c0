/*
 * Exposes one of two button callbacks of the unlock-premium-images builder as a Kotlin no-argument
 * function whose invoke returns the callback's result.
 */
package com.syladex.fc.presentation.dialogs;

import kotlin.jvm.functions.Function0;

public final class UnlockPremiumImagesSupplier implements Function0 {
    public final int kind;
    public final UnlockPremiumImagesDialog.Builder builder;

    public UnlockPremiumImagesSupplier(UnlockPremiumImagesDialog.Builder builder, int i) {
        this.kind = i;
        this.builder = builder;
    }

    @Override // functions.NoArgFunction
    public final Object invoke() {
        // Only kind 0 selects the primary callback; any other value runs the secondary one.
        switch (this.kind) {
            case 0:
                return UnlockPremiumImagesDialog.Builder.primaryButtonCallback(this.builder);
            default:
                return UnlockPremiumImagesDialog.Builder.secondaryButtonCallback(this.builder);
        }
    }
}
