package com.syladex.fc.games;

import static com.syladex.fc.games.LearnTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.presentation.features.games.repeat.RepeatActivity;
import com.syladex.fc.userstatistic.sqlite.enums.ANSWERS_TYPE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Repeating due words from the play menu with the recall game moves their Leitner boxes. */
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

    /** In the type game a short answer with a wrong letter shows that letter coloured, not only a coloured "?" after it. */
    @Test
    public void typedAnswerShowsTheWrongLetter() throws Exception {
        inBox(category(), 2, 60);
        RepeatActivity game = open(RepeatActivity.class, playMenu(R.string.dialog_game_mode_repeat, R.string.game_typeit_title));
        closeHint();
        String answer = answerTo(texts(game.findViewById(R.id.game_typeit_Word)));
        String typed = answer.charAt(0) + "x" + answer.substring(2, answer.length() - 1);   // e.g. "kxshk" for "koshka"
        ((EditText) game.findViewById(R.id.game_typeit_Translate)).setText(typed);
        tap(game.findViewById(R.id.game_typeit_Check));
        run(1500);

        CharSequence text = ((TextView) game.findViewById(R.id.textview_translation).findViewById(R.id.tvWord)).getText();   // the typed answer, then the right one
        assertTrue(text.toString(), text.toString().startsWith(typed + "\n"));
        assertTrue("the wrong letter is coloured", ((Spanned) text).getSpans(1, 2, ForegroundColorSpan.class).length > 0);
    }

    /** A right typed answer counts in the day's statistic as a right repeat answer, as in the other repeat games. */
    @Test
    public void typedRightAnswerCountsAsRepeatAnswer() throws Exception {
        IBase base = category();
        inBox(base, 2, 60);
        RepeatActivity game = open(RepeatActivity.class, playMenu(R.string.dialog_game_mode_repeat, R.string.game_typeit_title));
        closeHint();
        ((EditText) game.findViewById(R.id.game_typeit_Translate)).setText(answerTo(texts(game.findViewById(R.id.game_typeit_Word))));
        tap(game.findViewById(R.id.game_typeit_Check));
        run(1500);

        assertEquals(1, (int) database().getUserStatistic().getCurrentItem().getAnswers(ANSWERS_TYPE.RIGHT_REPEAT, stored(base).getLanguagePair()));
    }
}
