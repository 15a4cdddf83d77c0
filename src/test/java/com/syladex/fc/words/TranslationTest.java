/*
 * Checks dictionary and translator lookups in the word editor and in a game's edit dialog against
 * a local HTTP server; setUp writes that server's address into each client's base URL. Yandex and
 * DeepL are driven from a word editor in create mode, and Multitran from the edit dialog opened
 * during a review. Request counts per path come from the server's hits map, and what a dialog
 * shows is read as the joined text of its views. Background work is awaited with waitFor, which
 * polls a condition while idling the main looper and never fails by itself, so every wait is
 * followed by assertions; PictureTest uses the same helper.
 */
package com.syladex.fc.words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.syladex.fc.presentation.controls.edits.SyladexEditText;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.infrastructure.managers.agreements.enums.AgreementType;
import androidx.fragment.app.DialogFragment;
import com.syladex.fc.infrastructure.preferences.PreferenceParams;
import com.syladex.fc.presentation.features.games.simple_mode.SimpleModeActivity;
import com.syladex.fc.presentation.features.word_editing.WordEditActivity;
import com.syladex.fc.presentation.dialogs.progress.SyladexProgressDialog;
import com.syladex.fc.stubs.TranslationServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.deepl.DeepLTranslator;
import multitran.MultitranTranslator;
import app.network.YandexDictionary;

/** Look a word up against the stand-in server: Yandex and DeepL in the word editor (keys required; a free user gets three DeepL lookups a day), Multitran in a game's edit dialog. */
@RunWith(RobolectricTestRunner.class)
public class TranslationTest {

    /**
     * A new server is opened for each test and closed in tearDown.
     */
    private TranslationServer server;
    private IBase base;

    @Before
    public void setUp() throws Exception {
        server = new TranslationServer();
        // These base URLs are static fields, so each test points them at its own server before any
        // lookup runs.
        YandexDictionary.baseUrl = server.url();
        MultitranTranslator.baseUrl = server.url();
        // The pattern is anchored at the end, so only one trailing slash is removed.
        DeepLTranslator.serverUrl = server.url().replaceAll("/$", "");   // deepl-java appends "/v2/..."
        WordsTestHelper.introDone();
        base = WordsTestHelper.category();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Polls up to 200 times, each time running queued main-looper tasks and then sleeping 25 ms,
     * so a wait lasts about five seconds at most plus the work it runs. On timeout it returns
     * quietly. It then idles once more so tasks posted by the last step also run. Given a
     * condition that is always false, it serves as a fixed pause for network and database work.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opens the editor in create mode for the test's category, then pauses for the full wait so
     * its start-up work settles.
     */
    private WordEditActivity editor() throws InterruptedException {
        Intent intent = new Intent(WordsTestHelper.app(), WordEditActivity.class)
                .putExtra(WordEditActivity.ACTIVITY_PARAM.CATEGORY_ID.name(), base.getId())
                .putExtra(WordEditActivity.ACTIVITY_PARAM.MODE_ID.name(), WordEditActivity.DIALOG_MODE.CREATE.getId());
        WordEditActivity editor = WordEditTest.openEditor(intent);
        waitFor(() -> false);
        return editor;
    }

    /**
     * Collects, depth first, the text of every TextView in the tree, including buttons and edit
     * fields, each followed by '|'. Tests search the result with contains, so a phrase split
     * across two views is not found.
     */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof android.widget.TextView) out.append(((android.widget.TextView) view).getText()).append('|');
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.append(texts(group.getChildAt(i)));
        }
        return out.toString();
    }

    /**
     * Reads under the map's lock. A path the server was never asked for counts as zero.
     */
    private int hits(String path) {
        synchronized (server.hits) {
            return server.hits.containsKey(path) ? server.hits.get(path).get() : 0;
        }
    }

    private static void accept(AgreementType type) {
        WordsTestHelper.app().getProvider().getInfrastructure().getManagers().getAgreementManager().setAccepted(type, true);
    }

    private static void multitranOn() {
        accept(AgreementType.MULTITRAN_COM);
        WordsTestHelper.app().getDependencies().getPreferences().setParam(PreferenceParams.Types.HIDDEN_SETTINGS_ENABLE_MULTITRAN_API, true);   // About's hidden switch
    }

    /**
     * Waits for the article fragment by its tag and returns it, or null if it did not appear
     * within the wait.
     */
    private static DialogFragment multitranArticle(SimpleModeActivity game) throws InterruptedException {
        waitFor(() -> game.getSupportFragmentManager().findFragmentByTag("MultitranTranslationDialogFragment") != null);
        return (DialogFragment) game.getSupportFragmentManager().findFragmentByTag("MultitranTranslationDialogFragment");
    }

    @Test
    public void yandexShowsTheDictionaryArticleOnlyWithAKey() throws Exception {
        accept(AgreementType.YANDEX_DICTIONARY);
        WordEditActivity editor = editor();
        // The same view is clicked twice: first without a key and then with one.
        View yandex = editor.findViewById(R.id.textview_first_language_yandex_translate);
        ((SyladexEditText) editor.findViewById(R.id.edit_text_first_language_word)).setText("cat");
        yandex.performClick();
        waitFor(() -> false);
        // Without a key no request reaches the server, and the latest dialog is the one that asks
        // for the key.
        assertEquals(0, hits("/lookup"));
        assertEquals("asks for the key in words", "[]", WordsTestHelper.wordlessControls(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString());
        ShadowDialog.getLatestDialog().dismiss();

        // The key is set on the global state and the looper is given time before the second click.
        WordsTestHelper.app().getDependencies().getDomain().getStates().getApiKeysGlobalState().setYandexApiKey(TranslationServer.YANDEX_KEY);
        waitFor(() -> false);
        yandex.performClick();
        // The latest dialog may still be the progress dialog during the request, so the wait ends
        // only once a request has arrived and some other dialog is on top.
        waitFor(() -> hits("/lookup") > 0 && ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof SyladexProgressDialog));
        assertEquals(1, hits("/lookup"));
        Dialog article = ShadowDialog.getLatestDialog();
        assertTrue(article.isShowing());
        // The article must show the translation the server sent for the word.
        assertTrue(texts(article.getWindow().getDecorView()).contains("кошка"));
        assertEquals("[]", WordsTestHelper.wordlessControls(article.getWindow().getDecorView()).toString());
    }

    @Test
    public void deepLWithoutAKeyLeadsToTheKeyDialog() throws Exception {
        accept(AgreementType.DEEPL_TRANSLATOR);
        WordEditActivity editor = editor();
        ((SyladexEditText) editor.findViewById(R.id.edit_text_first_language_word)).setText("cat");
        // No DeepL key is set in this test, so the click must lead to the dialog asking for one.
        editor.findViewById(R.id.textview_first_language_deepl_translate).performClick();
        waitFor(() -> editor.getSupportFragmentManager().findFragmentByTag("NeedEnterDeepLApiKeyDialog") != null);
        View asks = ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("NeedEnterDeepLApiKeyDialog")).requireView();
        assertEquals("[]", WordsTestHelper.wordlessControls(asks).toString());
        // Tapped rather than clicked, because the button's listener may sit on an inner view.
        WordsTestHelper.tap(asks.findViewById(R.id.button_enter_key));
        waitFor(() -> editor.getSupportFragmentManager().findFragmentByTag("EnterDeepLApiKeyDialog") != null);
        View enter = ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("EnterDeepLApiKeyDialog")).requireView();
        assertTrue(enter.findViewById(R.id.edittext_api_key).isShown());
        assertEquals("[]", WordsTestHelper.wordlessControls(enter).toString());
        // The whole flow ran without a single translate request.
        assertEquals(0, hits("/v2/translate"));
    }

    @Test
    public void deepLFillsTheOtherSideUpToTheFreeDailyLimit() throws Exception {
        accept(AgreementType.DEEPL_TRANSLATOR);
        // The key is set before the editor opens, so the DeepL button is offered from the start.
        WordsTestHelper.app().getDependencies().getDomain().getStates().getApiKeysGlobalState().setDeepLApiKey(TranslationServer.DEEPL_KEY);
        WordEditActivity editor = editor();
        SyladexEditText second = editor.findViewById(R.id.edit_text_second_language_word);
        View deepL = editor.findViewById(R.id.textview_first_language_deepl_translate);
        assertEquals(View.VISIBLE, deepL.getVisibility());
        assertTrue("the DeepL and Yandex buttons say what they are", ((TextView) deepL).getText().length() > 0
                && ((TextView) editor.findViewById(R.id.textview_first_language_yandex_translate)).getText().length() > 0);
        ((SyladexEditText) editor.findViewById(R.id.edit_text_first_language_word)).setText("cat");
        // Each round clears the second field first, so the wait ends only on a new result and not
        // on the previous one. Three rounds use up the free daily allowance.
        for (int i = 1; i <= 3; i++) {
            second.setText("");
            deepL.performClick();
            waitFor(() -> second.getText().length() > 0);
            assertEquals("кошка", second.getText().toString());
        }
        // Each of the three rounds reached the server.
        assertEquals(3, hits("/v2/translate"));

        deepL.performClick();   // a free user's fourth lookup of the day
        waitFor(() -> false);
        // The count stays at 3, so the fourth lookup is refused before any request. The latest
        // dialog must carry the limit message.
        assertEquals(3, hits("/v2/translate"));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(editor.getString(R.string.dialog_message_deepl_dictionary_translations_limit)));
    }

    @Test
    public void multitranInTheGamesEditDialogShowsTheArticle() throws Exception {
        multitranOn();
        // Starts a review of the category holding one word, cat and кошка.
        SimpleModeActivity game = GameWordEditTest.startReview(GameWordEditTest.withWord(base, "cat", "кошка"));
        View multitran = GameWordEditTest.openEditDialog(game).requireView().findViewById(R.id.textview_first_language_multitran_translate);
        assertEquals(View.VISIBLE, multitran.getVisibility());
        multitran.performClick();
        DialogFragment article = multitranArticle(game);
        // Exactly one request to the Multitran path has been made by the time the fragment exists.
        assertEquals(1, hits("/m.exe"));
        // The article's text may arrive after the fragment is shown, so it is awaited separately.
        waitFor(() -> texts(article.requireView()).contains("кошка"));
        assertTrue(texts(article.requireView()).contains("кошка"));
        assertEquals("[]", WordsTestHelper.wordlessControls(article.requireView()).toString());
    }

    /** On a dense screen a Multitran article longer than the dialog's 280dp is held to 280dp. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void aLongMultitranArticleIsHeldTo280dp() throws Exception {
        multitranOn();
        SimpleModeActivity game = GameWordEditTest.startReview(GameWordEditTest.withWord(base, "cat", "кошка"));
        GameWordEditTest.openEditDialog(game).requireView().findViewById(R.id.textview_first_language_multitran_translate).performClick();
        View article = multitranArticle(game).requireView();
        android.view.ViewGroup articles = article.findViewById(R.id.toast_layout_translation_root);
        // Waits until the first article entry has been placed in the root before making it longer.
        waitFor(() -> articles.getChildCount() > 0);
        articles.addView(new View(game), new android.widget.LinearLayout.LayoutParams(1, 2000));   // the rest of a long article
        View inner = article.findViewById(R.id.toast_layout_root_inner);
        // Measured with an exact width of 1000 px and no height limit, so only the layout's own
        // cap can stop it growing with the 2000 px child.
        inner.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // At xhdpi the density is 2, so 280 dp must measure as 560 px.
        assertEquals(Math.round(280 * game.getResources().getDisplayMetrics().density), inner.getMeasuredHeight());
    }

    /** An example typed on the card, then a Multitran lookup that brings back the words already there; closing must still offer to save the example. */
    @Test
    public void anEditBeforeAMultitranLookupStillAsksToSave() throws Exception {
        multitranOn();
        SimpleModeActivity game = GameWordEditTest.startReview(GameWordEditTest.withWord(base, "cat", "кошка"));
        View edit = GameWordEditTest.openEditDialog(game).requireView();
        // Opening the first sample field and typing in it leaves an unsaved change before the
        // lookup starts.
        edit.findViewById(R.id.text_view_first_sample).performClick();
        ((SyladexEditText) edit.findViewById(R.id.edit_text_first_language_sample)).setText("a pet");
        edit.findViewById(R.id.textview_first_language_multitran_translate).performClick();
        DialogFragment article = multitranArticle(game);
        waitFor(() -> shownText(article.requireView(), "кошка") != null);
        // The entry whose text is exactly кошка is picked, then the choice is confirmed.
        shownText(article.requireView(), "кошка").performClick();
        WordsTestHelper.tap(article.requireView().findViewById(R.id.btPositive));
        // The edit dialog is closed only after the article dialog has gone.
        waitFor(() -> game.getSupportFragmentManager().findFragmentByTag("MultitranTranslationDialogFragment") == null);

        edit.findViewById(R.id.btClose).performClick();
        waitFor(() -> false);
        Dialog asks = ShadowDialog.getLatestDialog();
        // Closing must bring up a dialog with a positive button, and confirming it saves.
        assertTrue("asks whether to save", asks.isShowing() && asks.findViewById(R.id.btPositive) != null);
        WordsTestHelper.tap(asks.findViewById(R.id.btPositive));
        waitFor(() -> false);
        // The category is read again from the database by id, and its first record must hold the
        // typed example.
        assertEquals("a pet", WordsTestHelper.database().getBaseById(base.getId()).getRecords().get(0).getWord(IndexType.FIRST).getSample());
    }

    /** Leaving the app with a Multitran article open and coming back shows the article once. */
    @Test
    public void aMultitranArticleIsShownOnceAfterLeavingTheApp() throws Exception {
        multitranOn();
        // The controller is kept so the activity's lifecycle can be driven later.
        ActivityController<SimpleModeActivity> controller = GameWordEditTest.reviewing(GameWordEditTest.withWord(base, "cat", "кошка"));
        SimpleModeActivity game = controller.get();
        GameWordEditTest.openEditDialog(game).requireView().findViewById(R.id.textview_first_language_multitran_translate).performClick();
        DialogFragment article = multitranArticle(game);
        android.view.ViewGroup articles = article.requireView().findViewById(R.id.toast_layout_translation_root);
        waitFor(() -> articles.getChildCount() > 0);
        // There is exactly one entry before leaving.
        assertEquals(1, articles.getChildCount());

        // Pauses and stops the activity, then starts and resumes it, as leaving the app and coming
        // back would.
        controller.pause().stop();
        controller.start().resume();
        waitFor(() -> false);
        // Still one entry: coming back must not add the article a second time.
        assertEquals(1, articles.getChildCount());
    }

    /**
     * Returns whatever GameWordEditTest.shown yields for a TextView whose text equals the given
     * string exactly. contentEquals compares with any CharSequence, so styled text matches too.
     */
    static View shownText(View view, String text) {
        return GameWordEditTest.shown(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }
}
