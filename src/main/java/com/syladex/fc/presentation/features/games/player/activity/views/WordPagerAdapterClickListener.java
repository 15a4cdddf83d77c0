/*
 * Gives a WordPagerAdapter one listener class for two click targets. Variant 0 routes to
 * onWordClick and every other variant to onTranslationClick. The adapter field is final, so a
 * listener stays tied to the adapter it was built with.
 */
package com.syladex.fc.presentation.features.games.player.activity.views;

import com.syladex.fc.presentation.features.games.learn.auxiliary.OnSimpleClickListener;

// Shared click listener; the variant selects which WordPagerAdapter handler runs.
public final class WordPagerAdapterClickListener implements OnSimpleClickListener {

    public final int variant;

    public final WordPagerAdapter adapter;

    public WordPagerAdapterClickListener(WordPagerAdapter wordPagerAdapter, int variant) {
        this.variant = variant;
        this.adapter = wordPagerAdapter;
    }

    @Override
    public final void onClick() {
        switch (this.variant) {
            case 0:
                WordPagerAdapter.onWordClick(this.adapter);
                break;
            default:
                WordPagerAdapter.onTranslationClick(this.adapter);
                break;
        }
    }
}
