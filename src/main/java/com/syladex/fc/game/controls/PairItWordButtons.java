/*
 * Supplies the five word button ids to PairItButtons and keeps the base class rules for
 * visualization and invalidation.
 */
package com.syladex.fc.game.controls;

import com.syladex.fc.R;

public class PairItWordButtons extends PairItButtons {

    private final static int word_btns_res[] = new int[] {
            R.id.fta_game_pair_word_btn1,
            R.id.fta_game_pair_word_btn2,
            R.id.fta_game_pair_word_btn3,
            R.id.fta_game_pair_word_btn4,
            R.id.fta_game_pair_word_btn5
    };

    /**
     * Matches the number of ids returned by getResources().
     */
    public int getButtonCount() {
        return word_btns_res.length;
    }

    @Override
    protected int[] getResources() {
        return word_btns_res;
    }
}
