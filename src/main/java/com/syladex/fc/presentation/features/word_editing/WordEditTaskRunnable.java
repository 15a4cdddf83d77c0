/*
 * Runs a deferred step on a stored target, either a delayed click on a WordEditActivity$2 or the
 * finish after back press on a WordEditActivity$5, chosen by selector.
 */
package com.syladex.fc.presentation.features.word_editing;

public final class WordEditTaskRunnable implements Runnable {
    public final int selector;
    /**
     * Object-typed, so selector 0 requires a WordEditActivity$2 and any other value a
     * WordEditActivity$5, or run throws ClassCastException.
     */
    public final java.lang.Object target;

    public WordEditTaskRunnable(java.lang.Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0: {
                WordEditActivity$2.onDelayedClick((WordEditActivity$2) this.target);
                return;
            }
            default: {
                WordEditActivity$5.onBackPressedFinish((WordEditActivity$5) this.target);
                return;
            }
        }
    }
}
