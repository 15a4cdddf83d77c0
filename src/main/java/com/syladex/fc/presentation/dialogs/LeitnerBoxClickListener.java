/*
 * Forwards a button click, together with the stored dialog and builder, to one of two static
 * handlers on the Leitner box dialog builder.
 */
package com.syladex.fc.presentation.dialogs;

import android.app.Dialog;
import android.view.View;

public final class LeitnerBoxClickListener implements View.OnClickListener {
    public final Dialog d;
    public final LeitnerBoxDialog.Builder builder;
    public final int kind;

    /**
     * The two constructors differ only in argument order: dialog first gives kind 1, the secondary
     * handler, and builder first gives kind 0, the primary one.
     */
    public LeitnerBoxClickListener(Dialog dialog, LeitnerBoxDialog.Builder builder) {
        this.kind = 1;
        this.d = dialog;
        this.builder = builder;
    }

    public LeitnerBoxClickListener(LeitnerBoxDialog.Builder builder, Dialog dialog) {
        this.kind = 0;
        this.builder = builder;
        this.d = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                LeitnerBoxDialog.Builder.onPrimaryButtonClick(this.d, this.builder, view);
                return;
            default:
                LeitnerBoxDialog.Builder.onSecondaryButtonClick(this.d, this.builder, view);
                return;
        }
    }
}
