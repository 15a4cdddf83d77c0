/*
 * Forwards observed values to ImageGalleryDialog: a String search text at index 0, and Booleans
 * for the close signal at 1 and for progress at any other index, returning the handler's result.
 */
package com.syladex.fc.presentation.dialogfragments.image_gallery;

public final class ImageGalleryDialogCallback implements kotlin.jvm.functions.Function1 {
    public final int index;
    public final ImageGalleryDialog dialog;

    public ImageGalleryDialogCallback(ImageGalleryDialog imageGalleryDialog, int i) {
        this.index = i;
        this.dialog = imageGalleryDialog;
    }

    @Override
    public final Object invoke(Object obj) {
        // The Boolean branches unbox the argument, so a null value throws NullPointerException
        // there.
        switch (this.index) {
            case 0:
                return ImageGalleryDialog.onSearchTextSignal(this.dialog, (String) obj);
            case 1:
                return ImageGalleryDialog.onCloseSignal(this.dialog, ((Boolean) obj).booleanValue());
            default:
                return ImageGalleryDialog.onProgressSignal(this.dialog, ((Boolean) obj).booleanValue());
        }
    }
}
