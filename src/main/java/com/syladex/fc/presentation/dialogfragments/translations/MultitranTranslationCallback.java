/*
 * Lets one Function1 class stand in for four different callbacks of
 * MultitranTranslationDialogFragment. invoke casts its argument and passes it, with the fragment,
 * to the static handler that the selector picks. The selector is final, so each instance always
 * routes to the same handler.
 */
package com.syladex.fc.presentation.dialogfragments.translations;

import kotlin.jvm.functions.Function1;

public final class MultitranTranslationCallback implements Function1 {
    /**
     * Selectors 0, 1 and 2 expect a Boolean; any other value, for example 3 or -1, falls to the
     * default branch, which expects TranslationInformation.
     */
    public final int selector;
    public final MultitranTranslationDialogFragment mFragment;

    public MultitranTranslationCallback(MultitranTranslationDialogFragment mFragment, int selector) {
        this.selector = selector;
        this.mFragment = mFragment;
    }

    @Override
    public final Object invoke(Object value) {
        // A value of the wrong type throws ClassCastException at the cast; null passes the cast
        // and reaches the handler as null.
        switch (selector) {
            case 0:
                return MultitranTranslationDialogFragment.onShowTranslationsSignal(mFragment, (Boolean) value);

            case 1:
                return MultitranTranslationDialogFragment.onCloseSignal(mFragment, (Boolean) value);

            case 2:
                return MultitranTranslationDialogFragment.onEnablePositiveButtonChanged(mFragment, (Boolean) value);

            default:
                return MultitranTranslationDialogFragment.onEnablePositiveButtonSet(mFragment,
                        (MultitranTranslationViewModel.TranslationInformation) value);
        }
    }
}
