/*
 * Packages a call into WordEditActivity$1 with an ImageViewElement so it can be posted as a
 * Runnable. The selector fixed at construction decides which of two static handlers run invokes.
 */
package com.syladex.fc.presentation.features.word_editing;

import com.syladex.fc.presentation.controls.ImageViewElement;

public final class ImageViewRunnable implements Runnable {
    public final int selector;
    public final WordEditActivity$1 owner;
    public final ImageViewElement element;

    public ImageViewRunnable(WordEditActivity$1 owner, ImageViewElement element, int selector) {
        this.selector = selector;
        this.owner = owner;
        this.element = element;
    }

    @Override
    public final void run() {
        // Selector 0 routes to the on-UI handler; any other value, not only 1, falls through to
        // onGoogleImageRequested.
        switch (this.selector) {
            case 0: {
                WordEditActivity$1.onGoogleImageRequestedOnUi(this.owner, this.element);
                return;
            }
            default: {
                WordEditActivity$1.onGoogleImageRequested(this.owner, this.element);
                return;
            }
        }
    }
}
