/*
 * Supplies one of two ad banner preparation results from WordEditActivity as a Function0,
 * deferring that work until invoke is called.
 */
package com.syladex.fc.presentation.features.word_editing;

import kotlin.jvm.functions.Function0;

public final class WordEditValueSupplier implements Function0 {
    public final int selector;
    public final WordEditActivity activity;

    public WordEditValueSupplier(WordEditActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final java.lang.Object invoke() {
        // Selector 0 prepares the second banner, and any other value prepares the first.
        switch (this.selector) {
            case 0:
                return WordEditActivity.prepareAdBannerSecond(this.activity);
            default:
                return WordEditActivity.prepareAdBannerFirst(this.activity);
        }
    }
}
