/*
 * Adapts observer callbacks to Kotlin's one-argument function type, so a single class can serve as
 * eight different subscription handlers. Each instance keeps a holder and a selector. invoke casts
 * both the holder and the incoming value to the types the chosen static handler needs and returns
 * that handler's result.
 */
package com.syladex.fc.presentation.features.word_editing;

import com.syladex.fc.app.base.SubscriptionsHolderImpl;
import com.syladex.fc.app.states.ActionState;
import com.syladex.fc.app.states.ExtendedActionState;
import com.syladex.fc.app.states.VisibleState;

import kotlin.jvm.functions.Function1;
import search.SearchResult;

public final class WordEditObserverMapper implements Function1 {

    /**
     * Cases 0 to 6 target WordEditObserver, while any other value targets WordEditViewModel, so
     * the holder's runtime type must match the selector.
     */
    public final int selector;
    public final SubscriptionsHolderImpl holder;

    public WordEditObserverMapper(SubscriptionsHolderImpl holder, int selector) {
        this.selector = selector;
        this.holder = holder;
    }

    @Override
    public final java.lang.Object invoke(java.lang.Object arg) {
        // Casts happen at call time, so pairing a selector with the wrong holder or argument type
        // raises ClassCastException when the observed value arrives, not at construction.
        switch (this.selector) {
            case 0:
                return WordEditObserver.onCloseSignal((WordEditObserver) this.holder, (Boolean) arg);
            case 1:
                return WordEditObserver.onProgressVisibilityData((WordEditObserver) this.holder, (VisibleState.Data) arg);
            case 2:
                return WordEditObserver.onImageSearchActionData((WordEditObserver) this.holder, (ExtendedActionState.Data) arg);
            case 3:
                return WordEditObserver.onDialogActionData((WordEditObserver) this.holder, (ActionState.Data) arg);
            case 4:
                return WordEditObserver.onImageSearchErrorData((WordEditObserver) this.holder, (ExtendedActionState.Data) arg);
            case 5:
                return WordEditObserver.onGoogleImageReturned((WordEditObserver) this.holder, (WordEditViewModel.ImageInfo) arg);
            case 6:
                return WordEditObserver.onImageSearchErrorType((WordEditObserver) this.holder, (WordEditViewModel.ImageSearchError) arg);
            default:
                return WordEditViewModel.onImageSearchResult((WordEditViewModel) this.holder, (SearchResult) arg);
        }
    }
}
