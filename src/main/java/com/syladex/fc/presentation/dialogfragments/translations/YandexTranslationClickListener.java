/*
 * One View.OnClickListener class covers three clickable views of YandexTranslationDialogFragment.
 * The final selector, set at construction, picks which static handler receives the fragment and
 * the clicked view.
 */
package com.syladex.fc.presentation.dialogfragments.translations;

import android.view.View;

public final class YandexTranslationClickListener implements View.OnClickListener {
    public final int selector;
    public final YandexTranslationDialogFragment mFragment;

    public YandexTranslationClickListener(YandexTranslationDialogFragment mFragment, int selector) {
        this.selector = selector;
        this.mFragment = mFragment;
    }

    @Override
    public final void onClick(View v) {
        // 0 is cancel and 1 is positive; every other value, negatives included, runs the Yandex
        // label handler, so any selector outside 0 and 1 triggers that branch.
        switch (selector) {
            case 0:
                YandexTranslationDialogFragment.onCancelClick(mFragment, v);
                break;
            case 1:
                YandexTranslationDialogFragment.onPositiveClick(mFragment, v);
                break;
            default:
                YandexTranslationDialogFragment.onYandexLabelClick(mFragment, v);
                break;
        }
    }
}
