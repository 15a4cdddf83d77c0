/*
 * Drives WordEditActivity through each way a word is created or changed and checks the records
 * saved in the test's category. Editors are built with Robolectric and closed through the home
 * menu item, whose handling saves the card. The helpers openEditor, type and close are shared with
 * PictureTest and TranslationTest. Words reach the editor from the main screen's add action, from
 * an edit intent naming a record, or from another app's ACTION_PROCESS_TEXT intent routed through
 * MainActivity.
 */
package com.syladex.fc.words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.content.pm.ResolveInfo;
import java.util.List;
import com.syladex.fc.statistic.sqlite.IState;
import com.syladex.fc.presentation.controls.edits.SyladexEditText;

import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.presentation.features.main.screens.MainActivity;
import com.syladex.fc.presentation.features.word_editing.WordEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Add a word from the main screen (learned, not hidden), edit it; a word from another app's selected text; a card with one empty side is refused. */
@RunWith(RobolectricTestRunner.class)
public class WordEditTest {

    private IBase base;

    @Before
    public void setUp() {
        WordsTestHelper.introDone();
        base = WordsTestHelper.category();
    }

    static WordEditActivity openEditor(Intent intent) {
        // setup runs the activity through create, start, resume and becoming visible, and the idle
        // then runs any tasks that start-up posted.
        WordEditActivity editor = Robolectric.buildActivity(WordEditActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return editor;
    }

    static void type(WordEditActivity editor, String first, String second) {
        ((SyladexEditText) editor.findViewById(R.id.edit_text_first_language_word)).setText(first);
        ((SyladexEditText) editor.findViewById(R.id.edit_text_second_language_word)).setText(second);
    }

    static void close(WordEditActivity editor) {
        // Selecting the home item is the editor's way out. Tests rely on it saving a valid card
        // and finishing, and on it staying open when the card is refused.
        editor.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Asks a fresh main screen to add a word and returns the editor intent it started, unopened,
     * after checking that it targets WordEditActivity.
     */
    private Intent addWordFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        main.addNewWord();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WordEditActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void addThenEditWord() {
        WordEditActivity editor = openEditor(addWordFromMain());
        View field = editor.findViewById(R.id.edit_text_first_language_word);
        // The first word field must span more than three quarters of the window's width.
        assertTrue("the word field takes the screen's width", field.getWidth() > editor.getWindow().getDecorView().getWidth() * 3 / 4);
        assertEquals("[]", WordsTestHelper.wordlessControls(editor.getWindow().getDecorView()).toString());
        // A title beginning with "Action" is treated as a raw resource name leaking into the UI.
        assertFalse("the title is words, not a resource name: " + editor.getTitle(), editor.getTitle().toString().startsWith("Action"));
        type(editor, "cat", "кот");
        close(editor);
        assertTrue(editor.isFinishing());
        assertEquals(1, base.getRecords().size());
        IRecord record = base.getRecords().get(0);
        assertEquals("cat", record.getWord(IndexType.FIRST).getWord());
        assertEquals("кот", record.getWord(IndexType.SECOND).getWord());
        // NORMAL is the status a new word must get, not a hidden one.
        assertEquals(IState.ExtraStatus.NORMAL, record.getState().getExtraStatus());   // a new word is learned

        // Edit mode names the record by id along with its category.
        Intent edit = new Intent(WordsTestHelper.app(), WordEditActivity.class)
                .putExtra(WordEditActivity.ACTIVITY_PARAM.CATEGORY_ID.name(), base.getId())
                .putExtra(WordEditActivity.ACTIVITY_PARAM.RECORD_ID.name(), record.getId())
                .putExtra(WordEditActivity.ACTIVITY_PARAM.MODE_ID.name(), WordEditActivity.DIALOG_MODE.EDIT_FROM_DICTIONARY.getId());
        editor = openEditor(edit);
        assertEquals("cat", ((SyladexEditText) editor.findViewById(R.id.edit_text_first_language_word)).getText().toString());
        type(editor, "kitten", "котёнок");
        close(editor);
        // Still one record, so editing replaced the word instead of adding a card.
        assertEquals(1, base.getRecords().size());
        assertEquals("kitten", base.getRecords().get(0).getWord(IndexType.FIRST).getWord());
    }

    @Test
    public void editorSettingsOpenFromTheMenu() {
        WordEditActivity editor = openEditor(addWordFromMain());
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.settings_menu_item));
        ShadowLooper.idleMainLooper();
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        assertEquals("[]", WordsTestHelper.wordlessControls(settings.getWindow().getDecorView()).toString());
    }

    @Test
    public void selectedTextOfAnotherAppBecomesANewWord() {
        Intent shared = new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, "cat");
        // Exactly one activity accepts selected text, and it is MainActivity.
        List<ResolveInfo> offered = WordsTestHelper.app().getPackageManager().queryIntentActivities(shared, 0);
        assertEquals(1, offered.size());
        assertEquals(MainActivity.class.getName(), offered.get(0).activityInfo.name);

        // The intent is made explicit so MainActivity is built with the shared text as its launch
        // intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shared.setClassName(WordsTestHelper.app(), MainActivity.class.getName())).setup().get();
        ShadowLooper.idleMainLooper();
        WordEditActivity editor = openEditor(shadowOf(main).getNextStartedActivity());
        SyladexEditText first = editor.findViewById(R.id.edit_text_first_language_word);
        SyladexEditText second = editor.findViewById(R.id.edit_text_second_language_word);
        // The word may land on either side, so both fields are searched, and the empty one is
        // filled below.
        assertTrue((first.getText() + "|" + second.getText()).contains("cat"));
        (first.getText().length() == 0 ? first : second).setText("кот");
        close(editor);
        assertEquals(1, base.getRecords().size());
        assertEquals(IState.ExtraStatus.NORMAL, base.getRecords().get(0).getState().getExtraStatus());
    }

    @Test
    public void wordWithOneEmptySideIsRefused() {
        WordEditActivity editor = openEditor(addWordFromMain());
        // A side holding only spaces counts as empty.
        type(editor, "dog", "  ");
        close(editor);
        // The editor stays open and nothing is saved.
        assertFalse(editor.isFinishing());
        assertEquals(0, base.getRecords().size());
    }
}
