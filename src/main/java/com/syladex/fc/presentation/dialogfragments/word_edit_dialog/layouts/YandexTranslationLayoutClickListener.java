/*
 * Dispatches clicks on YandexTranslationLayout views to its speak, example or translation handler,
 * according to the selector set when the listener was created, and passes the clicked view
 * through.
 */
package com.syladex.fc.presentation.dialogfragments.word_edit_dialog.layouts;

import android.view.View;

public final class YandexTranslationLayoutClickListener implements View.OnClickListener {
    public final int switching_field;
    public final YandexTranslationLayout yandexTranslationLayout;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int which = this.switching_field;
        if (which == 0) {
            YandexTranslationLayout.onSpeakClick(this.yandexTranslationLayout, view);
        } else if (which == 1) {
            YandexTranslationLayout.onExampleClick(this.yandexTranslationLayout, view);
        } else {
            YandexTranslationLayout.onTranslationClick(this.yandexTranslationLayout, view);
        }
    }

    public YandexTranslationLayoutClickListener(YandexTranslationLayout yandexTranslationLayout, int which) {
        this.switching_field = which;
        this.yandexTranslationLayout = yandexTranslationLayout;
    }
}
