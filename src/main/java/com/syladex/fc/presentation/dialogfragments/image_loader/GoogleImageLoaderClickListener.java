/*
 * Sends clicks to GoogleImageLoaderDialog's close handler at index 0, or to its change-direction
 * handler at any other index, forwarding the clicked View.
 */
package com.syladex.fc.presentation.dialogfragments.image_loader;

import android.view.View;

public final class GoogleImageLoaderClickListener implements View.OnClickListener {
    public final int index;
    /**
     * The dialog is held by a strong reference, so it stays reachable as long as a View keeps this
     * listener.
     */
    public final GoogleImageLoaderDialog dialog;

    public GoogleImageLoaderClickListener(GoogleImageLoaderDialog googleImageLoaderDialog, int i) {
        this.index = i;
        this.dialog = googleImageLoaderDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                GoogleImageLoaderDialog.onCloseClicked(this.dialog, view);
                return;
            default:
                GoogleImageLoaderDialog.onChangeDirectionClicked(this.dialog, view);
                return;
        }
    }
}
