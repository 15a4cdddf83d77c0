/*
 * Sends clicks on TranslationLayout views to either its translation handler or its say handler,
 * picked by the selector stored at construction.
 */
package com.syladex.fc.presentation.dialogfragments.word_edit_dialog.layouts;

import android.view.View;

public final class TranslationLayoutClickListener implements View.OnClickListener {
    public final int switching_field;
    public final TranslationLayout translationLayout;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Only selector 0 reaches onTranslationClick; any nonzero value, such as 1 or -1, triggers
        // onSayClick.
        if (this.switching_field != 0) {
            TranslationLayout.onSayClick(this.translationLayout, view);
        } else {
            TranslationLayout.onTranslationClick(this.translationLayout, view);
        }
    }

    public TranslationLayoutClickListener(TranslationLayout translationLayout, int which) {
        this.switching_field = which;
        this.translationLayout = translationLayout;
    }
}
