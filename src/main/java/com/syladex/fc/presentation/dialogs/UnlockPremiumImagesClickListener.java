/*
 * Forwards a view click to the primary, secondary or tertiary handler of the unlock-premium-images
 * builder, passing along the builder and the clicked view.
 */
package com.syladex.fc.presentation.dialogs;

import android.view.View;

public final class UnlockPremiumImagesClickListener implements View.OnClickListener {
    public final int kind;
    public final UnlockPremiumImagesDialog.Builder builder;

    public UnlockPremiumImagesClickListener(UnlockPremiumImagesDialog.Builder builder, int i) {
        this.kind = i;
        this.builder = builder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kinds 0 and 1 select the primary and secondary handlers; every other value falls through
        // to the tertiary handler.
        switch (this.kind) {
            case 0:
                UnlockPremiumImagesDialog.Builder.onPrimaryButtonClick(this.builder, view);
                return;
            case 1:
                UnlockPremiumImagesDialog.Builder.onSecondaryButtonClick(this.builder, view);
                return;
            default:
                UnlockPremiumImagesDialog.Builder.onTertiaryButtonClick(this.builder, view);
                return;
        }
    }
}
