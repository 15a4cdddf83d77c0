/*
 * Lets one View.OnClickListener class serve several icons of a CupertinoEditText by forwarding
 * each click to a static entry point picked by kind. Kind 0 goes to onPasteClick, 1 to
 * onIconClick, and the clicked view is passed through unchanged.
 */
package com.syladex.fc.presentation.controls.edits;

import android.view.View;

// Routes icon clicks of a CupertinoEditText by kind
public final class CupertinoEditClickListener implements View.OnClickListener {
    public final int kind;
    public final CupertinoEditText target;

    public CupertinoEditClickListener(CupertinoEditText editText, int kind) {
        this.kind = kind;
        this.target = editText;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                CupertinoEditText.onPasteClick(this.target, view);
                return;
            case 1:
                CupertinoEditText.onIconClick(this.target, view);
                return;
            // Every kind other than 0 and 1 lands here, so any unexpected value acts as the
            // clear-text click.
            default:
                CupertinoEditText.onClearTextClick(this.target, view);
                return;
        }
    }
}
