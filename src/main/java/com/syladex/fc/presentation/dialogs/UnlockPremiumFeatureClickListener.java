/*
 * Forwards a view click to one of four static button handlers on the unlock-premium-feature
 * builder, chosen by the kind fixed at construction.
 */
package com.syladex.fc.presentation.dialogs;

import android.view.View;

public final class UnlockPremiumFeatureClickListener implements View.OnClickListener {
    public final UnlockPremiumFeatureDialog.Builder builder;
    public final int kind;

    public UnlockPremiumFeatureClickListener(UnlockPremiumFeatureDialog.Builder builder, int i) {
        this.kind = i;
        this.builder = builder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kinds 0, 1 and 2 map to the primary, secondary and tertiary handlers; every other value,
        // not only 3, reaches the quaternary handler.
        switch (this.kind) {
            case 0:
                UnlockPremiumFeatureDialog.Builder.onPrimaryButtonClick(this.builder, view);
                return;
            case 1:
                UnlockPremiumFeatureDialog.Builder.onSecondaryButtonClick(this.builder, view);
                return;
            case 2:
                UnlockPremiumFeatureDialog.Builder.onTertiaryButtonClick(this.builder, view);
                return;
            default:
                UnlockPremiumFeatureDialog.Builder.onQuaternaryButtonClick(this.builder, view);
                return;
        }
    }
}
