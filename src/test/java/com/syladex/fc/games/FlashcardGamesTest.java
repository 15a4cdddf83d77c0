/*
 * Covers two entries of the play menu on the English-Russian category from GamesTestSupport.
 * Simple flashcards opens a submenu titled Leitner boxes, whose CHECK_IT row starts the recall
 * game; after the first-time help is closed, the word shown is found in the category, and it
 * becomes checked by one game mode once it is answered as recalled. Review words opens a pager
 * with a card for each word plus an end page, and paging to the end must mark every record of the
 * category as checked.
 */
package com.syladex.fc.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.categories.MainScreen;
import com.syladex.fc.presentation.features.games.simple_mode.SimpleModeActivity;
import com.syladex.fc.presentation.features.main.helpers.ActivityGameHelper;
import com.syladex.fc.presentation.features.main.screens.MainActivity;
import com.syladex.fc.statistic.sqlite.GameType;
import com.syladex.fc.statistic.sqlite.IState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Simple flashcards and the review of all words, from the category's play menu. */
@RunWith(RobolectricTestRunner.class)
public class FlashcardGamesTest {

    /**
     * Reads the text of a card's tvWord view.
     */
    private static String word(View card) {
        return ((TextView) card.findViewById(R.id.tvWord)).getText().toString();
    }

    /**
     * The card may show either side of a pair, so both words are compared; null if the text
     * matches no record.
     */
    private static IRecord record(IBase category, String word) {
        for (IRecord record : category.getRecords())
            if (word.equals(record.getWord(IndexType.FIRST).getWord()) || word.equals(record.getWord(IndexType.SECOND).getWord())) return record;
        return null;
    }

    /** Simple flashcards › Recall it; the word recalled is marked as checked by the game. */
    @Test
    public void recallAWordInSimpleFlashcards() throws Exception {
        MainActivity main = GamesTestSupport.mainWithCategory();
        Dialog menu = GamesTestSupport.playMenu(main);   // the rows and the footer's words are on screen
        // The menu's rows and footer are checked on screen before a row is picked.
        ListView rows = menu.findViewById(R.id.listview_items);
        assertTrue("play menu row", LearnTestSupport.onScreen(rows.getChildAt(0).findViewById(R.id.textview_game_name)));
        assertFalse("footer words", GamesTestSupport.texts(menu.findViewById(R.id.linearlayout_reset_statistic)).isEmpty());
        assertTrue(GamesTestSupport.pick(menu, ActivityGameHelper.ListItemType.SIMPLE_FLASHCARDS));
        // The submenu opened by Simple flashcards carries this list title.
        assertEquals("Leitner boxes", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textview_list)).getText().toString());
        assertTrue(GamesTestSupport.pick(ShadowDialog.getLatestDialog(), GameType.CHECK_IT));
        SimpleModeActivity game = GamesTestSupport.started(main, SimpleModeActivity.class);
        // The latest dialog at this point is the first-time help, which is closed with its
        // positive button.
        Dialog hint = ShadowDialog.getLatestDialog();   // the first-time help of Recall it
        MainScreen.tap(hint.findViewById(R.id.btPositive));

        String shown = word(game.findViewById(R.id.game_recallit_Word));
        IRecord record = record(MainScreen.findCategory(main, "Animals"), shown);
        assertNotNull(shown, record);
        // The flag is false before the word is answered, so the later true comes from this game.
        assertFalse(record.getState().getCheckedBy(IState.CheckedBy.BY_ONE_GAME_MODE));
        MainScreen.tap(game.findViewById(R.id.game_recallit_Show));
        // Recalled is tapped only once it is visible after Show; waitFor gives up after 60 rounds
        // of looper runs and 50 ms sleeps.
        GamesTestSupport.waitFor(() -> game.findViewById(R.id.game_recallit_Recalled).getVisibility() == View.VISIBLE);
        MainScreen.tap(game.findViewById(R.id.game_recallit_Recalled));
        // A different word being shown means the recalled answer was taken.
        assertTrue(GamesTestSupport.waitFor(() -> !shown.equals(word(game.findViewById(R.id.game_recallit_Word)))));   // the next word

        // The same record object that was found before the answer now holds the flag.
        assertTrue(record.getState().getCheckedBy(IState.CheckedBy.BY_ONE_GAME_MODE));
    }

    /** Review words pages through every word of the category; each word paged past is marked as reviewed. */
    @Test
    public void reviewPagesThroughEveryWord() throws Exception {
        MainActivity main = GamesTestSupport.mainWithCategory();
        assertTrue(GamesTestSupport.pick(GamesTestSupport.playMenu(main), ActivityGameHelper.ListItemType.REVIEW_WORDS));
        SimpleModeActivity review = GamesTestSupport.started(main, SimpleModeActivity.class);
        ViewPager pager = review.findViewById(R.id.game_reviewit_gallery);
        // With five words the adapter holds six pages: cards 0 to 4 and the end page at 5.
        assertEquals(GamesTestSupport.WORDS.length + 1, pager.getAdapter().getCount());   // a card per word and the end page
        assertTrue("toolbar and card on screen", LearnTestSupport.onScreen(review.findViewById(R.id.main_toolbar))
                && LearnTestSupport.onScreen(pager.getChildAt(0).findViewById(R.id.tvWord)));

        // Going to pages 1 through 5 pages past cards 0 to 4, the last of them on the move to the
        // end page.
        for (int page = 1; page <= GamesTestSupport.WORDS.length; page++) {
            pager.setCurrentItem(page);
            GamesTestSupport.settle();
        }
        // Every record of the category must now be checked by one game mode.
        for (IRecord record : MainScreen.findCategory(main, "Animals").getRecords())
            assertTrue(record.getWord(IndexType.FIRST).getWord(), record.getState().getCheckedBy(IState.CheckedBy.BY_ONE_GAME_MODE));
    }
}
