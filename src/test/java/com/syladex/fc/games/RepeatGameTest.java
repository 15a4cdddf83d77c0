package com.syladex.fc.games;

import static com.syladex.fc.games.LearnTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.presentation.features.games.repeat.RepeatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 13: repeating due words from the play menu with the recall game moves their Leitner boxes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RepeatGameTest {

    @Test
    public void repeatDueWordsMovesTheirBoxes() throws Exception {
        IBase base = category();
        inBox(base, 2, 60);   // all five in box 2 and due
        RepeatActivity game = open(RepeatActivity.class, playMenu(R.string.dialog_game_mode_repeat, R.string.game_recallit_title));
        closeHint();
        assertTrue("toolbar, word and status on screen", onScreen(game.findViewById(R.id.main_toolbar)) && onScreen(game.findViewById(R.id.game_recallit_Word))
                && onScreen(game.findViewById(R.id.textview_learned_box)));
        assertEquals("the status names the box", "Box 2", texts(game.findViewById(R.id.textview_learned_box)).trim());
        String forgot = null;
        for (int n = 0; n < 7 && !dialogShown(); n++) {
            String asked = recall(game, forgot == null ? "" : null);   // forgets the first word asked, recalls the rest
            if (forgot == null) forgot = asked;
        }

        for (IRecord record : stored(base).getRecords()) {
            String word = record.getWord(IndexType.FIRST).getWord();
            assertEquals(word, forgot.contains(word) ? 1 : 3, record.getState().getBox().getOrder());
        }
    }
}
