/*
 * Adapts a RecallItView to the edit and say button interfaces and keeps only the view reference.
 * The no-argument pressed() calls fireEditCard, and pressed(Object) forwards the sender to
 * fireSpeakRecord.
 */
package com.syladex.fc.presentation.features.games.learn.view;

import com.syladex.fc.presentation.features.games.learn.interfaces.IButtonPressed;
import com.syladex.fc.presentation.features.games.learn.interfaces.IButtonSayPressed;

public final class RecallItViewButtonListener implements IButtonPressed, IButtonSayPressed {
    public final RecallItView view;

    public RecallItViewButtonListener(RecallItView recallItView) {
        this.view = recallItView;
    }

    @Override
    public void pressed() {
        RecallItView.fireEditCard(this.view);
    }

    @Override
    public void pressed(Object obj) {
        RecallItView.fireSpeakRecord(this.view, obj);
    }
}
