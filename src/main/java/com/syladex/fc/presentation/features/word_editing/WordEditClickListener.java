/*
 * Routes a view click to one of two static WordEditActivity handlers, passing the activity and the
 * clicked view, with the constructor's selector picking the target.
 */
package com.syladex.fc.presentation.features.word_editing;

import android.view.View;

public final class WordEditClickListener implements View.OnClickListener {
    public final int selector;
    public final WordEditActivity activity;

    public WordEditClickListener(WordEditActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // 0 means add a new word; every other selector value opens base editing.
        switch (this.selector) {
            case 0:
                WordEditActivity.onAddNewWordClicked(this.activity, view);
                return;
            default:
                WordEditActivity.onEditBaseClicked(this.activity, view);
                return;
        }
    }
}
