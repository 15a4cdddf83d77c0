/*
 * Adapts a GuessItView to the edit and say button interfaces and holds no state besides the view.
 * The no-argument pressed() goes to fireEditCard, and pressed(Object) passes the sender on to
 * fireSpeakRecord.
 */
package com.syladex.fc.presentation.features.games.learn.view;

import com.syladex.fc.presentation.features.games.learn.interfaces.IButtonPressed;
import com.syladex.fc.presentation.features.games.learn.interfaces.IButtonSayPressed;

public final class GuessItViewButtonListener implements IButtonPressed, IButtonSayPressed {
    public final GuessItView view;

    public GuessItViewButtonListener(GuessItView guessItView) {
        this.view = guessItView;
    }

    @Override
    public void pressed() {
        GuessItView.fireEditCard(this.view);
    }

    @Override
    public void pressed(Object obj) {
        GuessItView.fireSpeakRecord(this.view, obj);
    }
}
