/*
 * Routes clicks in the word edit dialog to its close handler or to one of three translator
 * handlers, chosen by the selector captured at construction.
 */
package com.syladex.fc.presentation.dialogfragments.word_edit_dialog;

import android.view.View;

public final class WordEditDialogClickListener implements View.OnClickListener {
    public final int switching_field;
    public final WordEditDialog wordEditDialog;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int which = this.switching_field;
        if (which == 0) {
            WordEditDialog.onCloseClick(this.wordEditDialog, view);
        } else if (which == 1) {
            WordEditDialog.onMultitranClick(this.wordEditDialog, view);
        } else if (which != 2) {
            WordEditDialog.onDeepLClick(this.wordEditDialog, view);
        } else {
            WordEditDialog.onYandexClick(this.wordEditDialog, view);
        }
    }

    public WordEditDialogClickListener(WordEditDialog wordEditDialog, int which) {
        this.switching_field = which;
        this.wordEditDialog = wordEditDialog;
    }
}
