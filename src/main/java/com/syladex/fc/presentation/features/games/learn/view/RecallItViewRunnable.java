/*
 * Lets RecallItView post one of three blur steps as a Runnable. Index 0 calls
 * onShowBlurredTranslate, 1 calls cancelBlurringAnimation, and any other value calls
 * onRunBlurredTranslate, each with the stored view.
 */
package com.syladex.fc.presentation.features.games.learn.view;

public final class RecallItViewRunnable implements Runnable {
    public final int index;
    public final RecallItView view;

    public RecallItViewRunnable(RecallItView recallItView, int i) {
        this.index = i;
        this.view = recallItView;
    }

    @Override
    public final void run() {
        int i = this.index;
        if (i == 0) {
            RecallItView.onShowBlurredTranslate(this.view);
        } else if (i == 1) {
            RecallItView.cancelBlurringAnimation(this.view);
        } else {
            RecallItView.onRunBlurredTranslate(this.view);
        }
    }
}
