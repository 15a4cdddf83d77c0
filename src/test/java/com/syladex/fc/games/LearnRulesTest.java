package com.syladex.fc.games;

import static com.syladex.fc.games.LearnTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.presentation.features.games.repeat.RepeatActivity;
import com.syladex.fc.statistic.sqlite.IState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Rules of the play menu's learn and repeat rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LearnRulesTest {

    /** With every word in the Leitner boxes nothing is new: the Learn row starts no game. */
    @Test
    public void learnRowStartsNothingWithoutNewWords() throws Exception {
        inBox(category(), 2, 0);
        assertNull(playMenu(R.string.dialog_game_mode_learn));
    }

    /** Words not yet due are offered for an early repeat, which marks them but leaves their boxes. */
    @Test
    public void earlyRepeatLeavesTheBoxes() throws Exception {
        IBase base = category();
        inBox(base, 2, 0);
        RepeatActivity game = open(RepeatActivity.class, playMenu(R.string.dialog_game_mode_repeat, R.string.game_recallit_title));
        closeHint();
        for (int n = 0; n < 5 && !dialogShown(); n++) recall(game, null);

        for (IRecord record : stored(base).getRecords()) {
            assertEquals(2, record.getState().getBox().getOrder());
            assertTrue(record.getState().getCheckedBy(IState.CheckedBy.BY_REPEAT_MODE_INTERMEDIATE));
        }
    }

    /** In an early repeat of the pair game each matched pair is marked as repeated early, as in the recall game. */
    @Test
    public void earlyRepeatPairItMarksTheMatchedWords() throws Exception {
        IBase base = category();
        inBox(base, 2, 0);
        RepeatActivity game = open(RepeatActivity.class, playMenu(R.string.dialog_game_mode_repeat, R.string.game_pairit_title));
        closeHint();
        int[] buttons = {R.id.game_pairit_tableLayout_Word1, R.id.game_pairit_tableLayout_Word2, R.id.game_pairit_tableLayout_Word3,
                R.id.game_pairit_tableLayout_Word4, R.id.game_pairit_tableLayout_Word5, R.id.game_pairit_tableLayout_Translate1,
                R.id.game_pairit_tableLayout_Translate2, R.id.game_pairit_tableLayout_Translate3, R.id.game_pairit_tableLayout_Translate4,
                R.id.game_pairit_tableLayout_Translate5};
        for (int n = 0; n < 3 && !dialogShown(); n++)
            for (String[] pair : WORDS)
                for (String side : pair)
                    for (int id : buttons)
                        if (game.findViewById(id).getVisibility() == View.VISIBLE && texts(game.findViewById(id)).contains(side)) {
                            tap(game.findViewById(id));
                            run(100);
                            break;
                        }

        for (IRecord record : stored(base).getRecords())
            assertTrue(record.getWord(IndexType.FIRST).getWord(), record.getState().getCheckedBy(IState.CheckedBy.BY_REPEAT_MODE_INTERMEDIATE));
    }
}
