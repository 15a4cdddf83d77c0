/*
 * Wraps a target, an argument and a selector index in one Runnable, so a deferred action can be
 * handed to code that only takes a Runnable. run() casts both objects to the types the index
 * expects: 0 calls forgetWord, 1 calls ReviewItViewNew$3.onForgetWordConfirmed, 2 calls
 * GameView.setButtonText, and any other value calls askForNextRound.
 */
package com.syladex.fc.presentation.features.games.learn.view;

import com.syladex.fc.presentation.controls.buttons.ProgressRoundButton;
import com.syladex.fc.presentation.interfaces.OnBooleanActionListener;

public final class CallbackRunnable implements Runnable {
    public final int index;
    public final Object target;
    public final Object argument;

    public CallbackRunnable(Object target, Object argument, int index) {
        this.index = index;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // If the index and the object types do not match, the cast throws ClassCastException when
        // run() executes, not at construction.
        int i = this.index;
        if (i == 0) {
            ((ForgetButtonListener) this.target).forgetWord((ReviewItFragmentAdapter.ItemData) this.argument);
        } else if (i == 1) {
            ReviewItViewNew$3.onForgetWordConfirmed((ReviewItViewNew$3) this.target, (ReviewItPagerAdapter.DataItem) this.argument);
        } else if (i == 2) {
            GameView.setButtonText((ProgressRoundButton) this.target, (String) this.argument);
        } else {
            ((LearnViewDialogShower) this.target).askForNextRound((OnBooleanActionListener) this.argument);
        }
    }
}
