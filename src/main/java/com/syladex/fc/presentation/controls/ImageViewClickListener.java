/*
 * Sends a view click to one of three handlers on an ImageViewElement, chosen by the integer given
 * at construction. This lets one class serve the gallery, camera and remaining image-source
 * buttons.
 */
package com.syladex.fc.presentation.controls;

import android.view.View;

public final class ImageViewClickListener implements View.OnClickListener {
    public final int type;
    public final ImageViewElement element;

    public ImageViewClickListener(ImageViewElement imageViewElement, int i) {
        this.type = i;
        this.element = imageViewElement;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                this.element.handleGalleryClick(view);
                return;
            case 1:
                this.element.handleCameraClick(view);
                return;
            // Any type other than 0 or 1, for example 2 or -1, reaches the Google handler.
            default:
                this.element.handleGoogleClick(view);
                return;
        }
    }
}
