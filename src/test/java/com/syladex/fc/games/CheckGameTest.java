/*
 * Plays the check-learned-words mode through LearnTestSupport's helpers, with the category's words
 * put into the learned box. In the recall game the first word asked is forgotten and the rest are
 * recalled; afterwards, each stored word's learned and checked-by-check-mode flags must equal the
 * opposite of whether it was forgotten. In the typing game one right answer must count as exactly
 * one RIGHT_REPEAT answer in today's statistic item for the category's pair.
 */
package com.syladex.fc.games;

import static com.syladex.fc.games.LearnTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.presentation.features.games.check.CheckActivity;
import com.syladex.fc.statistic.sqlite.IState;
import com.syladex.fc.userstatistic.sqlite.enums.ANSWERS_TYPE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Checking learned words from the play menu with the recall game; a forgotten word leaves the learned box. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckGameTest {

    @Test
    public void checkLearnedWords() throws Exception {
        IBase base = category();
        // inBox is given the learned box's order and the value 1 before the game opens.
        inBox(base, database().getBoxes().getLearnedBox().getOrder(), 1);
        CheckActivity game = open(CheckActivity.class, playMenu(R.string.dialog_game_mode_check_already_learned_words, R.string.game_recallit_title));
        closeHint();
        assertTrue("word and Show on screen", onScreen(game.findViewById(R.id.game_recallit_Word)) && onScreen(game.findViewById(R.id.game_recallit_Show)));
        String forgot = null;
        // At most seven answers are given, and the loop stops early once dialogShown() is true.
        for (int n = 0; n < 7 && !dialogShown(); n++) {
            // recall is passed "" for the first word and null for every later one; its return
            // value is what was asked.
            String asked = recall(game, forgot == null ? "" : null);   // forgets the first word asked, recalls the rest
            if (forgot == null) forgot = asked;
        }

        for (IRecord record : stored(base).getRecords()) {
            IState state = record.getState();
            // The asked text is matched with contains, so a record counts as forgotten when its
            // first-language word appears in that text.
            boolean forgotten = forgot.contains(record.getWord(IndexType.FIRST).getWord());
            assertEquals(!forgotten, state.isLearned());
            // The forgotten word is neither learned nor checked by check mode, and every other
            // word is both.
            assertEquals(!forgotten, state.getCheckedBy(IState.CheckedBy.BY_CHECK_MODE));
        }
    }

    /** A right typed answer counts in the day's statistic as a right repeat answer, as in the other check games. */
    @Test
    public void typedRightAnswerCountsAsRepeatAnswer() throws Exception {
        IBase base = category();
        inBox(base, database().getBoxes().getLearnedBox().getOrder(), 1);
        CheckActivity game = open(CheckActivity.class, playMenu(R.string.dialog_game_mode_check_already_learned_words, R.string.game_typeit_title));
        closeHint();
        ((EditText) game.findViewById(R.id.game_typeit_Translate)).setText(answerTo(texts(game.findViewById(R.id.game_typeit_Word))));
        tap(game.findViewById(R.id.game_typeit_Check));
        // The looper runs for 1500 ms so that the answer is handled before the statistic is read.
        run(1500);

        // Exactly one right repeat answer is counted for the category's language pair.
        assertEquals(1, (int) database().getUserStatistic().getCurrentItem().getAnswers(ANSWERS_TYPE.RIGHT_REPEAT, stored(base).getLanguagePair()));
    }
}
