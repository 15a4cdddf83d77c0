/*
 * Wraps a call to one of the unlock-premium-feature builder's button callbacks as a Kotlin
 * no-argument function that returns whatever that callback returns.
 */
package com.syladex.fc.presentation.dialogs;

import kotlin.jvm.functions.Function0;

public final class UnlockPremiumFeatureSupplier implements Function0 {
    public final int kind;
    public final UnlockPremiumFeatureDialog.Builder builder;

    public UnlockPremiumFeatureSupplier(UnlockPremiumFeatureDialog.Builder builder, int i) {
        this.kind = i;
        this.builder = builder;
    }

    @Override // functions.NoArgFunction
    public final Object invoke() {
        // Kinds 0 and 1 pick the primary and secondary callbacks; any other kind runs the
        // quaternary one, as there is no tertiary case here.
        switch (this.kind) {
            case 0:
                return UnlockPremiumFeatureDialog.Builder.primaryButtonCallback(this.builder);
            case 1:
                return UnlockPremiumFeatureDialog.Builder.secondaryButtonCallback(this.builder);
            default:
                return UnlockPremiumFeatureDialog.Builder.quaternaryButtonCallback(this.builder);
        }
    }
}
