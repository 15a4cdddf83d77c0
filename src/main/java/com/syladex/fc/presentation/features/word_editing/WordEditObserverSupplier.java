/*
 * Wraps one of three zero-argument WordEditObserver actions as a Kotlin Function0 so it can be
 * passed where a callback is expected; invoke returns whatever the chosen action returns.
 */
package com.syladex.fc.presentation.features.word_editing;

import kotlin.jvm.functions.Function0;

public final class WordEditObserverSupplier implements Function0 {

    public final int selector;
    public final WordEditObserver observer;

    public WordEditObserverSupplier(WordEditObserver observer, int selector) {
        this.selector = selector;
        this.observer = observer;
    }

    @Override
    public final java.lang.Object invoke() {
        // 0 shows the image dialog and 1 shows the progress bar; every other value hides it.
        switch (this.selector) {
            case 0:
                return WordEditObserver.showGoogleImageDialogAction(this.observer);
            case 1:
                return WordEditObserver.showProgressBar(this.observer);
            default:
                return WordEditObserver.hideProgressBar(this.observer);
        }
    }
}
