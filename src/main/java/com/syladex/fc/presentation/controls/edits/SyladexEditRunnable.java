/*
 * Deferred icon-visibility refreshes for a SyladexEditText, with kind picking the static entry
 * point. Kind 1, posted 200 ms after init, queues a kind 0 runnable on the inner EditText, and
 * kind 0 refreshes from the current text. Other kinds are posted on focus gain and refresh
 * directly.
 */
package com.syladex.fc.presentation.controls.edits;

// Deferred icon visibility updates of a SyladexEditText, chosen by kind
public final class SyladexEditRunnable implements Runnable {
    public final int kind;
    public final SyladexEditText target;

    public SyladexEditRunnable(SyladexEditText syladexEditText, int kind) {
        this.kind = kind;
        this.target = syladexEditText;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                SyladexEditText.postImageVisibilityUpdate(this.target);
                return;
            case 1:
                SyladexEditText.updateImageVisibilityOnce(this.target);
                return;
            default:
                SyladexEditText.updateImageVisibilityNow(this.target);
                return;
        }
    }
}
