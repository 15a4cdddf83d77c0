/*
 * Changes the reading screen's settings from its menu items while reviewing words. The font size
 * popup's first seek bar is moved to its maximum, which must store a modifier of 10 for English
 * and enlarge the card words. The review's settings dialog must show a word on each of its buttons
 * and radio buttons. Moving the speech rate bar in the TTS settings dialog must store a games-mode
 * rate above 1 and speak a test phrase.
 */
package com.syladex.fc.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.syladex.core.languages.LanguageType;
import com.syladex.fc.R;
import com.syladex.fc.categories.MainScreen;
import com.syladex.fc.infrastructure.implementation.tts_settings.settings.TtsEssentialSettings;
import com.syladex.fc.infrastructure.preferences.TtsPreferences;
import com.syladex.fc.presentation.dialogfragments.views.tts_settings_dialog.TtsSettingsDialog;
import com.syladex.fc.presentation.features.games.simple_mode.SimpleModeActivity;
import com.syladex.fc.presentation.features.main.helpers.ActivityGameHelper;
import com.syladex.fc.presentation.features.main.screens.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import tts.TtsSettingsMode;

/** In-game settings while reviewing words: the font size of the cards and the voice's speech rate. */
@RunWith(RobolectricTestRunner.class)
public class GameSettingsTest {

    /**
     * Walks the view tree and returns the largest text size of any tvWord view, or 0 when there is
     * none.
     */
    private static float largestWordSize(View view) {
        float size = view instanceof TextView && view.getId() == R.id.tvWord ? ((TextView) view).getTextSize() : 0;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) size = Math.max(size, largestWordSize(((ViewGroup) view).getChildAt(i)));
        return size;
    }

    @Test
    public void fontSizeAndSpeechRateAreStoredAndApplied() throws Exception {
        GamesTestSupport.installSpeechEngine();
        MainActivity main = GamesTestSupport.mainWithCategory();
        TextToSpeech tts = GamesTestSupport.speechReady();
        assertTrue(GamesTestSupport.pick(GamesTestSupport.playMenu(main), ActivityGameHelper.ListItemType.REVIEW_WORDS));
        SimpleModeActivity game = GamesTestSupport.started(main, SimpleModeActivity.class);
        View cards = game.findViewById(R.id.game_reviewit_gallery);
        // The size before the change is taken from every card the pager holds, not from one card.
        float before = largestWordSize(cards);

        assertTrue(shadowOf(game).clickMenuItem(R.id.game_font_size_menu_item));
        PopupWindow fontSize = shadowOf(MainScreen.app()).getLatestPopupWindow();
        assertNotNull("font size window", fontSize);
        assertTrue("font size window has width", fontSize.getWidth() > 0);
        SeekBar first = fontSize.getContentView().findViewById(R.id.game_first_font_size_seek);
        // The first-language bar is set to its maximum.
        first.setProgress(first.getMax());
        GamesTestSupport.settle();
        // The maximum is stored as a font size modifier of 10 for English, the category's first
        // language.
        assertEquals(10, MainScreen.app().getProvider().getInfrastructure().getPreferences().getPreferences().getFontSizeModifier(LanguageType.ENG));
        assertTrue(before + " -> " + largestWordSize(cards), largestWordSize(cards) > before);
        fontSize.dismiss();

        assertTrue(shadowOf(game).clickMenuItem(R.id.game_settings_menu_item));   // the review's settings: each control has its word
        Dialog settings = ShadowDialog.getLatestDialog();
        // With "|" removed, the pattern "|default" matches either an empty string or "default", so
        // each control must show some other text.
        for (int id : new int[]{R.id.btPositive, R.id.btNegative, R.id.radiobutton_image_and_text, R.id.radiobutton_only_text, R.id.radiobutton_only_image})
            assertFalse(GamesTestSupport.texts(settings.findViewById(id)), GamesTestSupport.texts(settings.findViewById(id)).replace("|", "").matches("|default"));
        MainScreen.tap(settings.findViewById(R.id.btNegative));

        assertTrue(shadowOf(game).clickMenuItem(R.id.game_speech_rate_menu_item));
        // The dialog fragment is added asynchronously, so this waits until it is found and has its
        // view.
        GamesTestSupport.waitFor(() -> game.getSupportFragmentManager().findFragmentByTag(TtsSettingsDialog.class.getName()) != null
                && ((DialogFragment) game.getSupportFragmentManager().findFragmentByTag(TtsSettingsDialog.class.getName())).getView() != null);
        View voices = ((DialogFragment) game.getSupportFragmentManager().findFragmentByTag(TtsSettingsDialog.class.getName())).requireView();
        // This also waits until the seek bar exists and the profile label has text.
        GamesTestSupport.waitFor(() -> voices.findViewById(R.id.seekbar_language_speech_rate) != null && ((TextView) voices.findViewById(R.id.textview_profile)).length() > 0);
        SeekBar rate = voices.findViewById(R.id.seekbar_language_speech_rate);
        assertEquals("Voice in games", ((TextView) voices.findViewById(R.id.textview_profile)).getText().toString());
        int spokenBefore = shadowOf(tts).getSpokenTextList().size();
        rate.setProgress(15);
        ((SeekBar.OnSeekBarChangeListener) ReflectionHelpers.getField(rate, "mOnSeekBarChangeListener")).onStopTrackingTouch(rate);   // the finger lifts
        GamesTestSupport.settle();
        TtsPreferences preferences = MainScreen.app().getProvider().getInfrastructure().getPreferences().getTtsPreferences();
        TtsEssentialSettings stored = preferences.getTtsEssentialSettings(LanguageType.RUS, TtsSettingsMode.GAMES);
        // The rate is looked up under Russian first and then under English, so either language of
        // the pair satisfies the check.
        if (stored == null) stored = preferences.getTtsEssentialSettings(LanguageType.ENG, TtsSettingsMode.GAMES);
        assertNotNull(stored);
        // A progress of 15 must give a speech rate above 1.
        assertTrue(String.valueOf(stored.getSpeechRate()), stored.getSpeechRate() > 1f);
        // More spoken entries than before the change show that a phrase was spoken at the new
        // rate.
        assertTrue(shadowOf(tts).getSpokenTextList().size() > spokenBefore);   // a test phrase at the new rate
    }
}
