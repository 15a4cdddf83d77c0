/*
 * Serves two click sources with one listener class. It casts the stored target to the type its
 * index implies and passes along a position captured at construction.
 */
package com.syladex.fc.presentation.dialogfragments.image_gallery;

import android.view.View;

import com.syladex.fc.presentation.dialogs.popup.SyladexCustomLayoutDialog;

// Shared click listener: the target is either an ImageGalleryAdapter or a SyladexCustomLayoutDialog.Builder.
public final class ImageGalleryClickListener implements View.OnClickListener {
    public final int index;
    public final Object target;
    /**
     * The handler receives this value captured at construction, not one read at click time.
     */
    public final int position;

    /**
     * The parameters run target, position, index, which differs from the field order, so callers
     * must pass them in this sequence.
     */
    public ImageGalleryClickListener(Object target, int position, int index) {
        this.index = index;
        this.target = target;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // Index 0 requires an ImageGalleryAdapter target and any other index a
        // SyladexCustomLayoutDialog.Builder; a mismatch throws ClassCastException on click, not at
        // construction.
        switch (this.index) {
            case 0:
                ImageGalleryAdapter.onItemClicked((ImageGalleryAdapter) this.target, this.position, view);
                return;
            default:
                SyladexCustomLayoutDialog.Builder.onViewClicked((SyladexCustomLayoutDialog.Builder) this.target, this.position, view);
                return;
        }
    }
}
