/*
 * Provides zero-argument lambdas for WordEditDialog that return the result of one of three static
 * methods: starting the image gallery, creating the view model, or creating the image control
 * listener.
 */
package com.syladex.fc.presentation.dialogfragments.word_edit_dialog;

import kotlin.jvm.functions.Function0;

public final class WordEditDialogSupplier implements Function0 {
    public final int switching_field;
    public final WordEditDialog wordEditDialog;

    public WordEditDialogSupplier(WordEditDialog wordEditDialog, int which) {
        this.switching_field = which;
        this.wordEditDialog = wordEditDialog;
    }

    @Override // functions.NoArgFunction
    public final Object invoke() {
        int which = this.switching_field;
        if (which == 0) {
            return WordEditDialog.onStartImageGallery(this.wordEditDialog);
        }
        // Only selector 1 reaches createViewModel; 2 and every other value besides 0 get
        // createImageControlViewListener.
        if (which != 1) {
            return WordEditDialog.createImageControlViewListener(this.wordEditDialog);
        }
        return WordEditDialog.createViewModel(this.wordEditDialog);
    }
}
