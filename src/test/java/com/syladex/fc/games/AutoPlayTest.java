/*
 * Starts auto-play from the category's play menu, with a fake speech engine, and checks the spoken
 * words. The engine is installed before MainActivity is built, and its onInit is answered by hand
 * through speechReady. The test then advances the main looper and the pager's scroll until every
 * word and translation of WORDS has been spoken. Finally it checks, for each pair, that the
 * translation was spoken immediately before its word.
 */
package com.syladex.fc.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import androidx.viewpager.widget.ViewPager;

import com.syladex.fc.R;
import com.syladex.fc.presentation.features.games.auto_play.AutoPlayActivity;
import com.syladex.fc.presentation.features.main.helpers.ActivityGameHelper;
import com.syladex.fc.presentation.features.main.screens.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Auto-play, from the category's play menu, speaks each card's words and slides on by itself. */
@RunWith(RobolectricTestRunner.class)
public class AutoPlayTest {

    @Test
    public void autoPlaySpeaksTheWordsOfEachCard() throws Exception {
        // The engine and its English and Russian voices are installed before the app creates its
        // speaker.
        GamesTestSupport.installSpeechEngine();
        MainActivity main = GamesTestSupport.mainWithCategory();
        // ShadowTextToSpeech does not call onInit itself, so speechReady reports SUCCESS to the
        // app's speaker.
        TextToSpeech tts = GamesTestSupport.speechReady();
        assertTrue(GamesTestSupport.pick(GamesTestSupport.playMenu(main), ActivityGameHelper.ListItemType.AUTO_PLAY));
        AutoPlayActivity player = GamesTestSupport.started(main, AutoPlayActivity.class);

        ViewPager cards = player.findViewById(R.id.game_reviewit_gallery);
        assertTrue("toolbar and card on screen", LearnTestSupport.onScreen(player.findViewById(R.id.main_toolbar))
                && LearnTestSupport.onScreen(cards.getChildAt(0).findViewById(R.id.tvWord)));
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        // The loop runs at most 60 rounds of 500 ms of looper time, about 30 seconds, and stops
        // once all ten strings have been spoken.
        for (int i = 0; i < 60 && !spoken.containsAll(GamesTestSupport.words()); i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            cards.computeScroll();   // a frame drawn: the card's slide goes on
            GamesTestSupport.settle();
            spoken = shadowOf(tts).getSpokenTextList();
        }
        for (String[] pair : GamesTestSupport.WORDS)   // the translation, then the word
            assertEquals(spoken.toString(), spoken.indexOf(pair[1]) + 1, spoken.indexOf(pair[0]));
    }
}
