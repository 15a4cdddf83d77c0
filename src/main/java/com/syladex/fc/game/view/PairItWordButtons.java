/*
 * Supplies the five word button ids to PairItButtons, which binds them in this order, so the i-th
 * word of a round lands on the i-th id.
 */
package com.syladex.fc.game.view;

import com.syladex.fc.R;

public class PairItWordButtons extends PairItButtons {
    private static final int[] word_btns_res = new int[] {
    	R.id.word1,
    	R.id.word2,
    	R.id.word3,
    	R.id.word4,
    	R.id.word5
    };

	@Override
	protected int[] getResources() {
		return word_btns_res;
	}

	@Override
	protected int getButtonCount() {
		return word_btns_res.length;
	}
}
