/*
 * Supplies the five translation button ids to PairItButtons, which binds them in this order, so
 * the i-th translation of a round lands on the i-th id.
 */
package com.syladex.fc.game.view;

import com.syladex.fc.R;

public class PairItTranslateButtons extends PairItButtons {
    private static final int[] translate_btns_res = new int[] {
    	R.id.translate1,
    	R.id.translate2,
    	R.id.translate3,
    	R.id.translate4,
    	R.id.translate5
    };

	@Override
	protected int[] getResources() {
		return translate_btns_res;
	}

	@Override
	protected int getButtonCount() {
		return translate_btns_res.length;
	}
}
