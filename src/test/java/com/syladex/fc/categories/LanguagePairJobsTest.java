/*
 * Drives the drawer's "add language" flow. It opens the language dialog, picks the learning
 * language from its selection list, and presses add. One test accepts the offered predefined
 * categories and checks that a second pair holding Russian appears in the database. The other
 * builds two pairs first and checks that a third is refused with the premium dialog. Both rely on
 * MainScreen's polling helpers, because the dialogs and database writes finish on later looper
 * turns.
 */
package com.syladex.fc.categories;

import static com.syladex.fc.categories.MainScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Menu;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.syladex.core.languages.LanguageType;
import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.presentation.dialogfragments.views.LanguageSelectionDialog;
import com.syladex.fc.presentation.features.main.screens.MainActivity;
import com.syladex.fc.presentation.viewadapter.languages.lang_adapter.LangAdapterItemData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A free user's second language pair with its predefined categories from the drawer; a third pair refused. */
@RunWith(RobolectricTestRunner.class)
public class LanguagePairJobsTest {

    /**
     * Runs before each test, so every test starts with English-German saved as the pair and the
     * intro marked as done.
     */
    @Before
    public void pastTheIntro() {
        pastIntro(LanguageType.ENG, LanguageType.GER);
    }

    /** Drawer "add language" → AddNewLanguageDialog, English-Russian picked, predefined categories downloaded. */
    @Test
    public void secondPairWithPredefinedCategories() throws Exception {
        MainActivity activity = start();
        // Loads the first pair's categories. The later count of two pairs includes this one.
        loadPredefined(activity);
        addPair(activity, LanguageType.RUS);
        // A one-element array lets the lambda store its find. The loop keeps the last showing
        // dialog whose texts contain "Download".
        Dialog[] offer = new Dialog[1];
        assertTrue("predefined categories offered", waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && texts(d.getWindow().getDecorView()).contains("Download")) offer[0] = d;
            return offer[0] != null;
        }));
        tap(offer[0].findViewById(R.id.btPositive));
        // waitFor polls up to 100 times at 50 ms, about five seconds, before this assertion gives
        // up.
        assertTrue("English-Russian categories loaded", waitFor(() -> activity.getDatabase().getLanguagePairs().size() == 2));
        boolean russian = false;
        // The |= keeps the flag true once any base has Russian on either side.
        for (IBase base : activity.getDatabase().getBases())
            russian |= base.getLanguage(IndexType.FIRST) == LanguageType.RUS || base.getLanguage(IndexType.SECOND) == LanguageType.RUS;
        assertTrue(russian);
    }

    /** Gate: a free user with two pairs is refused a third one (premium dialog), and nothing is added. */
    @Test
    public void thirdPairRefusedForFreeUser() throws Exception {
        MainActivity activity = start();
        loadPredefined(activity);
        // Adds the English-Russian library straight through the template source, reaching two
        // pairs without going through any dialogs.
        app().getDependencies().getData().getSources().getTemplateDatabaseSource()
                .loadTemplateLibrary(activity.getDatabase(), LanguageType.ENG, LanguageType.RUS);
        assertEquals(2, activity.getDatabase().getLanguagePairs().size());
        addPair(activity, LanguageType.SPA);
        // dialogWith returns null if no such dialog shows within its wait, which assertNotNull
        // then reports.
        Dialog premium = dialogWith(R.id.button_explore_premium);
        assertNotNull("premium dialog", premium);
        assertTrue("the limit is told in words", String.valueOf(((android.widget.TextView) premium.findViewById(R.id.text_Message)).getText()).contains("Premium"));
        // A condition that is never true runs all 100 rounds, about five seconds of idling, so any
        // background add would land before the count is checked.
        waitFor(() -> false);
        assertEquals(2, activity.getDatabase().getLanguagePairs().size());
    }

    /** The drawer's "add language" item, the learning language picked in its selection dialog, the add button pressed. */
    private static void addPair(MainActivity activity, LanguageType learning) throws InterruptedException {
        // performIdentifierAction runs the drawer item's handler the way a tap would.
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.add_template_categories_menu_item, 0);
        waitFor(() -> dialog(activity, "AddNewLanguageDialog") != null);
        DialogFragment add = (DialogFragment) dialog(activity, "AddNewLanguageDialog");
        assertNotNull("AddNewLanguageDialog shown", add);
        tap(add.requireView().findViewById(R.id.constraintlayout_want_to_learn_language));
        // The array lets the lambda hand the list out. The wait ends only once the list exists and
        // has rows to click.
        ListView[] list = new ListView[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (f instanceof LanguageSelectionDialog && f.getView() != null) list[0] = f.getView().findViewById(R.id.listview_items);
            return list[0] != null && list[0].getAdapter().getCount() > 0;
        });
        // The current caption is kept so the wait below can tell when the picked language has been
        // applied.
        android.widget.TextView shown = add.requireView().findViewById(R.id.textview_want_to_learn_language);
        String before = shown.getText().toString();
        // Clicks each row whose language equals the requested one. The row view is passed as null.
        for (int i = 0; i < list[0].getAdapter().getCount(); i++)
            if (((LangAdapterItemData) list[0].getAdapter().getItem(i)).lang == learning) list[0].performItemClick(null, i, i);
        // the view model takes the choice on its own scope; the dialog shows it once taken
        waitFor(() -> !shown.getText().toString().equals(before));
        // The add button is pressed only after the choice shows, so the dialog adds the picked
        // language.
        tap(add.requireView().findViewById(R.id.button_add_word));
    }

    /**
     * Matches fragments by simple class name and only those whose view exists. It returns null
     * until such a dialog is shown.
     */
    private static Fragment dialog(MainActivity activity, String simpleName) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f.getClass().getSimpleName().equals(simpleName) && f.getView() != null) return f;
        return null;
    }
}
