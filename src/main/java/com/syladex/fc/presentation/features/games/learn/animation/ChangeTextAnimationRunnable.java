/*
 * Runs one ChangeTextAnimator.AnimationProcessor step as a Runnable. ActionId 0 finishes a change
 * through onPostAnimation, and any other id calls onPrevAnimation, which notifies listeners and
 * then starts the post phase.
 */
package com.syladex.fc.presentation.features.games.learn.animation;

public final class ChangeTextAnimationRunnable implements Runnable {

    public final int actionId;
    public final ChangeTextAnimator.AnimationProcessor processor;

    public ChangeTextAnimationRunnable(ChangeTextAnimator.AnimationProcessor processor, int actionId) {
        this.actionId = actionId;
        this.processor = processor;
    }

    @Override
    public final void run() {
        switch (this.actionId) {
            case 0:
                this.processor.onPostAnimation();
                return;
            default:
                this.processor.onPrevAnimation();
                return;
        }
    }
}
