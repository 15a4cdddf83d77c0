/*
 * Forwards a click to one of four pause-adjusting handlers on ReviewItSettingsDialog, picked by
 * the selector given at construction. Selectors 0 and 1 raise and lower the pronunciation pause, 2
 * raises the pause between cards, and any other value lowers it.
 */
package com.syladex.fc.presentation.dialogs.gamesettings;

import android.view.View;

public final class ReviewItClickListener implements View.OnClickListener {
    public final int selector;

    public final ReviewItSettingsDialog dialog;

    public ReviewItClickListener(ReviewItSettingsDialog dialog, int id) {
        this.selector = id;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View it) {
        // selector picks which of the dialog's click handlers runs
        switch(this.selector) {
            case 0:
                ReviewItSettingsDialog.access$increasePronunciationPause(dialog, it);
                return;
            case 1:
                ReviewItSettingsDialog.access$decreasePronunciationPause(dialog, it);
                return;
            case 2:
                ReviewItSettingsDialog.access$increasePauseBetweenCards(dialog, it);
                return;
            // Any selector from 3 upward, or a negative one, lowers the pause between cards.
            default:
                ReviewItSettingsDialog.access$decreasePauseBetweenCards(dialog, it);
        }
    }
}
