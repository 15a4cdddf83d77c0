/*
 * Routes a parameterless click to ReviewItFragment, so one class serves both clickable areas of a
 * card. Index 0 calls onWordClick, and every other index calls onTranslationClick with the stored
 * fragment.
 */
package com.syladex.fc.presentation.features.games.learn.view;

import com.syladex.fc.presentation.features.games.learn.auxiliary.OnSimpleClickListener;

public final class ReviewItFragmentClickListener implements OnSimpleClickListener {
    public final int index;
    public final ReviewItFragment fragment;

    public ReviewItFragmentClickListener(ReviewItFragment reviewItFragment, int i) {
        this.index = i;
        this.fragment = reviewItFragment;
    }

    @Override
    public final void onClick() {
        int i = this.index;
        if (i == 0) {
            ReviewItFragment.onWordClick(this.fragment);
        } else {
            ReviewItFragment.onTranslationClick(this.fragment);
        }
    }
}
