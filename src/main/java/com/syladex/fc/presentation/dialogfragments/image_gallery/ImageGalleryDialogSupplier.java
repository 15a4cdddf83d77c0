/*
 * Returns, on each invoke, either ImageGalleryDialog's view model or the click listener for its
 * adapter, chosen by the constructor index.
 */
package com.syladex.fc.presentation.dialogfragments.image_gallery;

public final class ImageGalleryDialogSupplier implements kotlin.jvm.functions.Function0 {
    public final int index;
    public final ImageGalleryDialog dialog;

    public ImageGalleryDialogSupplier(ImageGalleryDialog imageGalleryDialog, int i) {
        this.index = i;
        this.dialog = imageGalleryDialog;
    }

    @Override
    public final Object invoke() {
        // Only 0 returns the view model; all other indices call createAdapterClickListener.
        switch (this.index) {
            case 0:
                return ImageGalleryDialog.createViewModel(this.dialog);
            default:
                return ImageGalleryDialog.createAdapterClickListener(this.dialog);
        }
    }
}
