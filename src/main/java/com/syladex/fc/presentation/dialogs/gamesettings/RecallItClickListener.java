/*
 * Forwards a click to the increase or decrease handler of RecallItSettingsDialog, depending on the
 * selector fixed at construction.
 */
package com.syladex.fc.presentation.dialogs.gamesettings;

import android.view.View;

public final class RecallItClickListener implements View.OnClickListener {
    public final int selector;

    public final RecallItSettingsDialog dialog;

    @Override
    public final void onClick(View it) {
        // selector picks which of the dialog's click handlers runs
        switch(this.selector) {
        case 0:
            dialog.onIncreaseClick(it);
            return;
        // Every selector other than 0 decreases, so an unexpected id never increases the value.
        default:
            dialog.onDecreaseClick(it);
        }
    }

    public RecallItClickListener(RecallItSettingsDialog dialog, int id) {
        this.selector = id;
        this.dialog = dialog;
    }
}
