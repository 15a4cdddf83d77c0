/*
 * Drives GameActivity through its learning stages in a fixed order, starting from the play menu's
 * Learn row on a fresh category of WORDS: review cards, pair matching, guessing, recall and
 * typing. Each stage is awaited with reached(), which polls the current mode and that stage's key
 * view. The test then answers from WORDS, giving exactly one wrong typed answer. It ends by
 * checking the completion dialog and each card's stored state, where attempts must exceed
 * successes only for that mistyped word.
 */
package com.syladex.fc.games;

import static com.syladex.fc.games.LearnTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.presentation.features.games.learn.GameActivity;
import com.syladex.fc.statistic.sqlite.GameType;
import com.syladex.fc.statistic.sqlite.IState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Learning new words from the play menu through review, pair, guess, recall and type. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LearnGameTest {
    /**
     * The ten pair-game buttons, words first and then translations; button() searches them by
     * shown text, and the test checks each one is on screen.
     */
    private static final int[] PAIR_BUTTONS = {R.id.game_pairit_tableLayout_Word1, R.id.game_pairit_tableLayout_Word2,
            R.id.game_pairit_tableLayout_Word3, R.id.game_pairit_tableLayout_Word4, R.id.game_pairit_tableLayout_Word5,
            R.id.game_pairit_tableLayout_Translate1, R.id.game_pairit_tableLayout_Translate2, R.id.game_pairit_tableLayout_Translate3,
            R.id.game_pairit_tableLayout_Translate4, R.id.game_pairit_tableLayout_Translate5};
    /**
     * The five answer choices of the guess stage.
     */
    private static final int[] GUESS_BUTTONS = {R.id.game_guessit_Translate1, R.id.game_guessit_Translate2,
            R.id.game_guessit_Translate3, R.id.game_guessit_Translate4, R.id.game_guessit_Translate5};

    /**
     * Yields null while no mode is current, so reached() keeps polling between stages instead of
     * throwing.
     */
    private static GameType stage(GameActivity game) {
        return game.getCurrentMode() == null ? null : game.getCurrentMode().getGameType();
    }

    /** Waits until the game is at `type` and its screen shows text in the view `id`. */
    private static boolean reached(GameActivity game, GameType type, int id) {
        // Blank text counts as not reached, so the wait covers the stage's screen being filled and
        // not just inflated; waitFor returns the final check once its polling rounds run out.
        return waitFor(() -> stage(game) == type && game.findViewById(id) != null && !texts(game.findViewById(id)).trim().isEmpty());
    }

    /** The visible button among `ids` that shows `text`. */
    private static View button(GameActivity game, int[] ids, String text) {
        // Hidden buttons are skipped, so only a button still offered can match, by substring of
        // its texts.
        for (int id : ids) {
            View view = game.findViewById(id);
            if (view.getVisibility() == View.VISIBLE && texts(view).contains(text)) return view;
        }
        // Null when nothing visible shows the text, which the pair loop treats as a pair to skip.
        return null;
    }

    @Test
    public void learnThroughEachStage() throws Exception {
        IBase base = category();
        GameActivity game = open(GameActivity.class, playMenu(R.string.dialog_game_mode_learn));
        assertTrue(reached(game, GameType.LEARN_IT, R.id.game_reviewit_gallery));

        ViewPager cards = game.findViewById(R.id.game_reviewit_gallery);
        // One card per word plus the end page, so 6 for the five WORDS.
        assertEquals(WORDS.length + 1, cards.getAdapter().getCount());
        assertTrue("toolbar and card on screen", onScreen(game.findViewById(R.id.main_toolbar)) && onScreen(cards.getChildAt(0).findViewById(R.id.tvWord)));
        for (int i = 1; i < cards.getAdapter().getCount(); i++) {   // swipe through every card to the end page
            cards.setCurrentItem(i);
            idle();
        }
        // Moving onto the end page is what hands over to the pair stage.
        assertTrue(reached(game, GameType.PAIR_IT, R.id.game_pairit_tableLayout_Word1));
        for (int id : PAIR_BUTTONS) assertTrue("pair button on screen", onScreen(game.findViewById(id)));

        // Up to three passes over WORDS, stopping once the stage changes; a pair not fully visible
        // is skipped and tried again on the next pass.
        for (int n = 0; n < 3 && stage(game) == GameType.PAIR_IT; n++)
            for (String[] pair : WORDS) {
                View word = button(game, PAIR_BUTTONS, pair[0]), translation = button(game, PAIR_BUTTONS, pair[1]);
                if (word == null || translation == null) continue;
                tap(word);
                tap(translation);
                run(100);
            }
        assertTrue(reached(game, GameType.SELECT_IT, R.id.game_guessit_Word));

        // Up to ten rounds for five words; each round reads the asked word, taps the choice
        // holding its other side, and lets 1500 ms of feedback pass.
        for (int n = 0; n < 10 && stage(game) == GameType.SELECT_IT; n++) {
            tap(button(game, GUESS_BUTTONS, answerTo(texts(game.findViewById(R.id.game_guessit_Word)))));
            run(1500);
        }
        assertTrue(reached(game, GameType.CHECK_IT, R.id.game_recallit_Word));

        closeHint();   // the recall game's first-time help
        // Show's label is checked through its mText field instead of texts().
        assertTrue("recall word and Show on screen", onScreen(game.findViewById(R.id.game_recallit_Word)) && onScreen(game.findViewById(R.id.game_recallit_Show))
                && !ReflectionHelpers.getField(game.findViewById(R.id.game_recallit_Show), "mText").toString().isEmpty());
        // A null forget never matches, so every recall round answers Recalled; the loop also stops
        // once Show is gone.
        for (int n = 0; n < 10 && stage(game) == GameType.CHECK_IT && game.findViewById(R.id.game_recallit_Show) != null; n++) recall(game, null);
        assertTrue(reached(game, GameType.TYPE_IT, R.id.game_typeit_Word));

        EditText typed = game.findViewById(R.id.game_typeit_Translate);
        assertTrue("typed answer and Check on screen", onScreen(typed) && onScreen(game.findViewById(R.id.game_typeit_Check))
                && !texts(game.findViewById(R.id.game_typeit_Check)).trim().isEmpty());
        // Remembers the pair asked first, since that word gets the one wrong answer below.
        String[] mistyped = pairOf(texts(game.findViewById(R.id.game_typeit_Word)));
        typed.setText("wrong");
        tap(game.findViewById(R.id.game_typeit_Check));
        run(1500);
        tap(game.findViewById(R.id.textview_try_again));
        run(1500);
        // Up to ten rounds of correct answers, ending once any dialog shows.
        for (int n = 0; n < 10 && !dialogShown(); n++) {
            typed.setText(answerTo(texts(game.findViewById(R.id.game_typeit_Word))));
            tap(game.findViewById(R.id.game_typeit_Check));
            run(1500);
            waitFor(() -> dialogShown() || typed.getText().length() == 0);   // after the last word the field keeps the answer until the all-learned dialog
        }

        View premium = ShadowDialog.getLatestDialog().findViewById(R.id.textview_get_premium);   // all learned: Ok and the premium link
        assertTrue("premium link word", onScreen(premium) && !texts(premium).trim().isEmpty());
        assertNull("no unlabeled second button", ShadowDialog.getLatestDialog().findViewById(R.id.btNegative));

        // Every word is expected to sit in the first learning box after learning.
        int firstBox = database().getBoxes().getFirstLearningBox().getOrder();
        for (IRecord record : stored(base).getRecords()) {
            IState state = record.getState();
            assertEquals(IState.GameStatus.HAVE_LEARNED, state.getGameStatus());
            assertEquals(firstBox, state.getBox().getOrder());
            boolean wrong = record.getWord(IndexType.FIRST).getWord().equals(mistyped[0]);
            // For example, if the mistyped word has 4 successes its attempts must be 5, while
            // every other word's attempts equal its successes; the word itself is the failure
            // message.
            assertEquals(record.getWord(IndexType.FIRST).getWord(), state.getSuccessTimes() + (wrong ? 1 : 0), state.getAttempts());
        }
    }
}
