/*
 * Routes a click on a view to one of the ImageControlView handler methods, chosen by the action
 * code fixed at construction, so one listener class can serve several buttons of the same control.
 */
package com.syladex.fc.presentation.dialogfragments.word_edit_dialog.views;

import android.view.View;

public final class ImageControlViewClickListener implements View.OnClickListener {
    public final ImageControlView imageControlView;
    public final int action;

    public ImageControlViewClickListener(ImageControlView imageControlView, int action) {
        this.action = action;
        this.imageControlView = imageControlView;
    }

    @Override
    public final void onClick(View view) {
        // Codes 0 to 3 map to fixed handlers; any other value, including a negative one, falls
        // through to the default Google button handler.
        switch (action) {
            case 0:
                ImageControlView.toggleLayoutVisibility(imageControlView, view);
                return;
            case 1:
                ImageControlView.handleCloseButtonClick(imageControlView, view);
                return;
            case 2:
                ImageControlView.handleCameraButtonClick(imageControlView, view);
                return;
            case 3:
                ImageControlView.handleGalleryButtonClick(imageControlView, view);
                return;
            default:
                ImageControlView.handleGoogleButtonClick(imageControlView, view);
        }
    }
}
