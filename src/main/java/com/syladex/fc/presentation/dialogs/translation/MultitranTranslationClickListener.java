/*
 * Closes a Multitran translation dialog through its builder with a result chosen by the kind fixed
 * at construction.
 */
package com.syladex.fc.presentation.dialogs.translation;

import android.view.View;

import com.syladex.fc.presentation.enums.DialogResultType;

public final class MultitranTranslationClickListener
implements View.OnClickListener {
    public final int kind;
    public final MultitranTranslationDialog.Builder builder;

    public MultitranTranslationClickListener(MultitranTranslationDialog.Builder builder, int kind) {
        this.kind = kind;
        this.builder = builder;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 ends with OK; any other kind ends with NO, so no kind here produces CANCEL.
        switch (this.kind) {
            case 0:
                this.builder.exit(DialogResultType.OK);
                return;
            default:
                this.builder.exit(DialogResultType.NO);
                return;
        }
    }
}
