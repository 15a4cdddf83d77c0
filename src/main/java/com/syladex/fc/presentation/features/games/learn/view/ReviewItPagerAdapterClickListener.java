/*
 * Routes a parameterless click to ReviewItPagerAdapter, so a single listener class covers both tap
 * targets on a page. Index 0 calls onWordClick, and any other index calls onTranslationClick on
 * the stored adapter.
 */
package com.syladex.fc.presentation.features.games.learn.view;

import com.syladex.fc.presentation.features.games.learn.auxiliary.OnSimpleClickListener;

public final class ReviewItPagerAdapterClickListener implements OnSimpleClickListener {
    public final int index;
    public final ReviewItPagerAdapter adapter;

    public ReviewItPagerAdapterClickListener(ReviewItPagerAdapter reviewItPagerAdapter, int i) {
        this.index = i;
        this.adapter = reviewItPagerAdapter;
    }

    @Override
    public final void onClick() {
        int i = this.index;
        if (i == 0) {
            ReviewItPagerAdapter.onWordClick(this.adapter);
        } else {
            ReviewItPagerAdapter.onTranslationClick(this.adapter);
        }
    }
}
