/*
 * Wraps a forget-word button listener as a Runnable, and the index chooses the listener's concrete
 * class. Index 0 casts it to GuessItView$1, index 1 to RecallItView$3, and any other value to
 * TypeItView$5, then calls that class's onForgetWordPressed. A wrong index throws
 * ClassCastException.
 */
package com.syladex.fc.presentation.features.games.learn.view;

import com.syladex.fc.presentation.features.games.learn.interfaces.IButtonPressed;

public final class PressedIndexRunnable implements Runnable {
    public final int index;
    public final IButtonPressed listener;

    public PressedIndexRunnable(IButtonPressed iButtonPressed, int i) {
        this.index = i;
        this.listener = iButtonPressed;
    }

    @Override
    public final void run() {
        int i = this.index;
        if (i == 0) {
            GuessItView$1.onForgetWordPressed((GuessItView$1) this.listener);
        } else if (i == 1) {
            RecallItView$3.onForgetWordPressed((RecallItView$3) this.listener);
        } else {
            TypeItView$5.onForgetWordPressed((TypeItView$5) this.listener);
        }
    }
}
