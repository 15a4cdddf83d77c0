/*
 * Lets one Function1 class serve as four different callbacks of YandexTranslationDialogFragment:
 * invoke casts the incoming value and passes it, with the fragment, to the static handler that the
 * final selector picks.
 */
package com.syladex.fc.presentation.dialogfragments.translations;

import kotlin.jvm.functions.Function1;

public final class YandexTranslationCallback implements Function1 {
    /**
     * Values 0 to 2 select handlers that take a Boolean; any other value selects the
     * dictionary-info handler, which expects YandexTranslationsInformation.
     */
    public final int selector;
    public final YandexTranslationDialogFragment mFragment;

    public YandexTranslationCallback(YandexTranslationDialogFragment mFragment, int selector) {
        this.selector = selector;
        this.mFragment = mFragment;
    }

    @Override
    public final Object invoke(Object value) {
        // A value of another type throws ClassCastException at the cast, before any handler runs.
        switch (selector) {
            case 0:
                return YandexTranslationDialogFragment.onTranslationsSignal(mFragment, (Boolean) value);
            case 1:
                return YandexTranslationDialogFragment.onCloseSignal(mFragment, (Boolean) value);
            case 2:
                return YandexTranslationDialogFragment.onEnablePositiveSignal(mFragment, (Boolean) value);
            default:
                return YandexTranslationDialogFragment.onDictionaryInfoSignal(mFragment,
                        (YandexTranslationViewModel.YandexTranslationsInformation) value);
        }
    }
}
