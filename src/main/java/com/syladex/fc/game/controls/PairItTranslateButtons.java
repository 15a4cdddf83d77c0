/*
 * Supplies the five translation button ids to PairItButtons. It always shows text only and leaves
 * invalidate() empty, so the field visualization set in activate() is never reapplied.
 */
package com.syladex.fc.game.controls;

import com.syladex.fc.R;
import com.syladex.fc.game.controls.common.FieldVisualizationType;

public class PairItTranslateButtons extends PairItButtons {

    private final static int translate_btns_res[] = new int[] {
            R.id.fta_game_pair_translate_btn1,
            R.id.fta_game_pair_translate_btn2,
            R.id.fta_game_pair_translate_btn3,
            R.id.fta_game_pair_translate_btn4,
            R.id.fta_game_pair_translate_btn5
    };

    /**
     * Matches the number of ids returned by getResources().
     */
    public int getButtonCount() {
        return translate_btns_res.length;
    }

    @Override
    protected FieldVisualizationType getFieldVisualization() {
        return FieldVisualizationType.TEXT;
    }

    @Override
    protected int[] getResources() {
        return translate_btns_res;
    }

    @Override
    public void invalidate() {

    }
}
