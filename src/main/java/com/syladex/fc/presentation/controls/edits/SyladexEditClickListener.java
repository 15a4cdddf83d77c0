/*
 * Routes clicks on a SyladexEditText's icons to its static entry points, with the kind fixed when
 * the listener is built. Kind 0 pastes, 1 clears and any other value speaks; init attaches kinds
 * 0, 1 and 2 to the paste, clear and say icons.
 */
package com.syladex.fc.presentation.controls.edits;

import android.view.View;

// Routes icon clicks of a SyladexEditText by kind
public final class SyladexEditClickListener implements View.OnClickListener {
    public final int kind;
    public final SyladexEditText target;

    public SyladexEditClickListener(SyladexEditText syladexEditText, int kind) {
        this.kind = kind;
        this.target = syladexEditText;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SyladexEditText.handlePasteClick(this.target, view);
                return;
            case 1:
                SyladexEditText.handleClearClick(this.target, view);
                return;
            default:
                SyladexEditText.handleSpeakClick(this.target, view);
                return;
        }
    }
}
