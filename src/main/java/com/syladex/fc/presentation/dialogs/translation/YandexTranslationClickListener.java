/*
 * Forwards clicks in the Yandex translation dialog to static handlers on its builder, picking the
 * handler by the kind fixed at construction.
 */
package com.syladex.fc.presentation.dialogs.translation;

import android.view.View;

public final class YandexTranslationClickListener implements View.OnClickListener {
    public final YandexTranslationDialog.Builder builder;
    public final int                  kind;

    public YandexTranslationClickListener(YandexTranslationDialog.Builder builder,
                int kind
    ) {
        this.kind = kind;
        this.builder = builder;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 2 are the positive button, negative button and language swap; kind 3 and any
        // other value run translate again.
        switch (this.kind) {
            case 0:
                YandexTranslationDialog.Builder.onPositiveButtonClick(this.builder, view);
                return;
            case 1:
                YandexTranslationDialog.Builder.onNegativeButtonClick(this.builder, view);
                return;
            case 2:
                YandexTranslationDialog.Builder.onSwapLanguagesClick(this.builder, view);
                return;
            default:
                YandexTranslationDialog.Builder.onTranslateAgainClick(this.builder, view);
        }
    }
}
