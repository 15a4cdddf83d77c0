/*
 * Checks that a card's word can be edited while a category is being reviewed in simple mode. A
 * record is added to a category and saved, the game model is pointed at that category, and the
 * simple-mode screen is built and waited on until its edit button shows. Clicking the button opens
 * the dialog tagged WordEditDialog; the test changes the first word, closes the dialog, confirms
 * the dialog that follows, and checks both the stored record and the screen's texts.
 */
package com.syladex.fc.words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.DialogFragment;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.Factory;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.data.models.GameModel;
import com.syladex.fc.presentation.controls.edits.SyladexEditText;
import com.syladex.fc.presentation.features.games.simple_mode.SimpleModeActivity;
import com.syladex.fc.statistic.sqlite.GameType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** While reviewing a category's cards, the card's edit button opens the word edit dialog; the change is saved and shown. */
@RunWith(RobolectricTestRunner.class)
public class GameWordEditTest {

    /**
     * Builds a record whose two words have only their text set and empty strings for the other
     * three fields, adds it to the base and saves it; returns the base so calls can be chained.
     */
    static IBase withWord(IBase base, String first, String second) {
        IRecord record = Factory.getFactory().createRecord();
        record.setWord(IndexType.FIRST, Factory.getFactory().createWord(first, "", "", ""));
        record.setWord(IndexType.SECOND, Factory.getFactory().createWord(second, "", "", ""));
        base.addRecord(record);
        record.save();
        return base;
    }

    static SimpleModeActivity startReview(IBase base) throws InterruptedException {
        return reviewing(base).get();
    }

    /** What ActivityGameHelper.runSimpleFlashcards does before it starts the game screen; the screen's controller. */
    static ActivityController<SimpleModeActivity> reviewing(IBase base) throws InterruptedException {
        // The screen is built without intent extras, so the category and game type are given to
        // the shared game model before it is built.
        GameModel game = WordsTestHelper.app().getProvider().getData().getModels().getGameModel();
        game.setCurrentCategory(base);
        game.setCurrentGameType(GameType.LEARN_IT);
        ActivityController<SimpleModeActivity> controller = Robolectric.buildActivity(SimpleModeActivity.class).setup();
        // The shown edit button marks a card drawn on screen; until then there is nothing to
        // click.
        TranslationTest.waitFor(() -> shownEditButton(controller.get().getWindow().getDecorView()) != null);
        return controller;
    }

    static View shownEditButton(View view) {
        return shown(view, v -> v.getId() == R.id.linearlayout_edit_card);
    }

    /** The first shown view in the tree that matches. */
    static View shown(View view, java.util.function.Predicate<View> matches) {
        // Pre-order depth-first: a view counts only if it matches and is shown; a hidden match's
        // children are still searched, and the first hit wins.
        if (matches.test(view) && view.isShown()) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), matches);
                if (found != null) return found;
            }
        return null;
    }

    static DialogFragment openEditDialog(SimpleModeActivity game) throws InterruptedException {
        shownEditButton(game.getWindow().getDecorView()).performClick();
        // The dialog is looked up by its fragment tag once the click's fragment transaction has
        // run.
        TranslationTest.waitFor(() -> game.getSupportFragmentManager().findFragmentByTag("WordEditDialog") != null);
        DialogFragment dialog = (DialogFragment) game.getSupportFragmentManager().findFragmentByTag("WordEditDialog");
        assertNotNull(dialog);
        // The condition never holds, so this serves only as a pause that lets queued work run
        // before the dialog is used.
        TranslationTest.waitFor(() -> false);
        return dialog;
    }

    @Test
    public void editTheCardDuringTheGame() throws Exception {
        WordsTestHelper.introDone();
        IBase base = withWord(WordsTestHelper.category(), "cat", "кошка");
        SimpleModeActivity game = startReview(base);
        DialogFragment dialog = openEditDialog(game);
        // wordlessControls must come back empty, its list printing as "[]".
        assertEquals("[]", WordsTestHelper.wordlessControls(dialog.requireView()).toString());
        SyladexEditText first = dialog.requireView().findViewById(R.id.edit_text_first_language_word);
        assertEquals("cat", first.getText().toString());
        first.setText("kitten");
        // Closing with a change pending brings up another dialog; its positive button is awaited
        // next and tapped to keep the change.
        dialog.requireView().findViewById(R.id.btClose).performClick();
        TranslationTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btPositive) != null);
        WordsTestHelper.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btPositive));
        TranslationTest.waitFor(() -> TranslationTest.texts(game.getWindow().getDecorView()).contains("kitten"));

        // Reads the base again through the working database by id, so the check is on the stored
        // word of its first and only record.
        assertEquals("kitten", WordsTestHelper.database().getBaseById(base.getId()).getRecords().get(0).getWord(IndexType.FIRST).getWord());
        assertTrue(TranslationTest.texts(game.getWindow().getDecorView()).contains("kitten"));
    }
}
