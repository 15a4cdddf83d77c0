/*
 * Robolectric tests of the main jobs, each starting from StartSteps.mainWithStarterCategories and
 * driving MainActivity through its views, dialogs and drawer menus. Most steps trigger work that
 * finishes later on the main looper, so the tests poll with StartSteps.waitFor and idle the looper
 * before reading adapters, dialogs or preferences. Two tests build a second activity: one from the
 * intent MainActivity started, to open a category, and one as a fresh launch, to check what's new.
 * The checks read the adapters, the package manager's component states, the theme helper and the
 * preference store.
 */
package com.syladex.fc.start;

import static com.syladex.fc.categories.MainScreen.tint;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.syladex.core.languages.LanguageType;
import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.infrastructure.helpers.themes.ThemeHelper;
import com.syladex.fc.infrastructure.preferences.PreferenceParams;
import com.syladex.fc.presentation.controls.edits.SearchEditText;
import com.syladex.fc.presentation.features.app.MainApplication;
import com.syladex.fc.presentation.features.category_navigation.screens.CategoryNavigationActivity;
import com.syladex.fc.presentation.features.games.learn.GameActivity;
import com.syladex.fc.presentation.features.main.screens.MainActivity;
import com.syladex.fc.presentation.themes.Themes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Browsing, searching, a category, study modes, theme and icon, and what's new, each from MainActivity after a first run that took the English-German starter categories. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private static String name(MainActivity main, int row) {
        return main.getBasesAdapter().getCategoryName(row, IndexType.FIRST);
    }

    private static void drawerItem(MainActivity main, int id) {
        // The item may sit in any of the three navigation views; it is performed in each menu that
        // has it, and nothing happens when none does. One idle afterwards runs what the action
        // posted.
        for (int viewId : new int[]{R.id.nav_view, R.id.nav_view_faq_item, R.id.nav_view_bottom}) {
            Menu menu = ((NavigationView) main.findViewById(viewId)).getMenu();
            if (menu.findItem(id) != null) menu.performIdentifierAction(id, 0);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void browseSortSearchAndSwitchThePair() throws Exception {
        MainActivity main = StartSteps.mainWithStarterCategories();
        int first = StartSteps.firstCategoryRow(main);
        // A result of -1 from firstCategoryRow means there is no category row, only headers or an
        // empty list.
        assertTrue(first >= 0);
        // on screen after layout: the list has room and shows the category row; the toolbar's title is inside the window
        ShadowLooper.idleMainLooper();
        ListView list = main.findViewById(R.id.basesListView);
        // ListView keeps children only for visible rows, so the adapter position becomes a child
        // index by subtracting the first visible position; a row off screen gives null and fails
        // the assert.
        View row = list.getChildAt(first - list.getFirstVisiblePosition());
        assertTrue("list height " + list.getHeight(), list.getHeight() > 0 && row != null && row.isShown() && row.getBottom() <= list.getHeight());
        assertTrue(StartSteps.texts(row).contains(name(main, first)));
        Toolbar toolbar = main.findViewById(R.id.main_toolbar);
        int[] at = new int[2];
        toolbar.getLocationInWindow(at);
        // The toolbar's top must be at or below the window's top and its bottom within the decor
        // view's height, so none of it is cut off.
        assertTrue("toolbar at " + at[1], toolbar.isShown() && at[1] >= 0 && at[1] + toolbar.getHeight() <= main.getWindow().getDecorView().getHeight());
        assertTrue(StartSteps.texts(toolbar).contains(main.getMainTitle()));

        main.findViewById(R.id.imageview_category_sort_type).performClick();
        StartSteps.pickInLatestDialog(1);   // alphabet, descending
        first = StartSteps.firstCategoryRow(main);
        // In descending order the first category name sorts after the next row's name; this needs
        // a row after the first.
        assertTrue(name(main, first).compareTo(name(main, first + 1)) > 0);

        // The count is kept from before the new pair so the wait can tell the new categories apart
        // from the starter ones.
        int categories = main.getEntireDataseBase().getBases().size();
        main.createTemplateDatabase(LanguageType.ENG, LanguageType.FRE);   // a second pair, as adding one from the drawer ends
        // The wait's result is ignored; if the job never ends, the French check after the switch
        // fails instead.
        StartSteps.waitFor(() -> main.getEntireDataseBase().getBases().size() > categories
                && (main.getLang1() == LanguageType.FRE || main.getLang2() == LanguageType.FRE));   // the whole job: its onAfterJob selects the new pair
        StartSteps.tap(main.findViewById(R.id.languagedirection_full_mode).findViewById(R.id.textview_first_language));
        StartSteps.pickInLatestDialog(0);
        // Row 0 of the language picker may still leave German in the pair; in that case a second
        // pick, row 1, is made.
        if (main.getLang1() == LanguageType.GER || main.getLang2() == LanguageType.GER) {
            StartSteps.tap(main.findViewById(R.id.languagedirection_full_mode).findViewById(R.id.textview_first_language));
            StartSteps.pickInLatestDialog(1);
        }
        StartSteps.waitFor(() -> main.getLang2() != LanguageType.GER && main.getLang1() != LanguageType.GER);
        assertTrue(main.getLang1() == LanguageType.FRE || main.getLang2() == LanguageType.FRE);

        main.findViewById(R.id.imageview_enter_to_words_mode).performClick();
        // The word count must pass 1 before the search, so the later count of exactly 1 shows the
        // filter worked rather than a list that had not loaded.
        StartSteps.waitFor(() -> main.getRecordsAdapter().getCount() > 1);   // all the pair's words
        ((SearchEditText) main.findViewById(R.id.search_edit_text)).getEditField().setText("horse");
        assertTrue(StartSteps.waitFor(() -> main.getRecordsAdapter().getCount() == 1));
    }

    @Test
    public void searchTypedOnWhileTheWordsLoadShowsTheLastText() throws Exception {
        MainActivity main = StartSteps.mainWithStarterCategories();
        main.findViewById(R.id.imageview_enter_to_words_mode).performClick();
        StartSteps.waitFor(() -> main.getRecordsAdapter().getCount() > 1);
        android.widget.EditText field = ((SearchEditText) main.findViewById(R.id.search_edit_text)).getEditField();
        field.setText("h");   // starts a load of the words with an h
        // The wait asks for the single horse row; if the longer list from the "h" load were the
        // one left shown, the count would not reach 1 and the test would fail.
        field.setText("horse");   // typed on before that load ends
        assertTrue(StartSteps.waitFor(() -> main.getRecordsAdapter().getCount() == 1));
    }

    @Test
    public void openACategory() throws Exception {
        MainActivity main = StartSteps.mainWithStarterCategories();
        ListView list = main.findViewById(R.id.basesListView);
        int row = StartSteps.firstCategoryRow(main);
        // performItemClick with a null view still calls the list's item click listener with the
        // position and id.
        list.performItemClick(null, row, row);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryNavigationActivity.class.getName(), open.getComponent().getClassName());

        // The activity is built from the intent MainActivity started, so it gets the same extras.
        CategoryNavigationActivity category = Robolectric.buildActivity(CategoryNavigationActivity.class, open).setup().get();
        ListView words = category.findViewById(R.id.words_list_id);
        assertTrue(StartSteps.waitFor(() -> words.getAdapter() != null && words.getAdapter().getCount() > 0));
        ShadowLooper.idleMainLooper();
        // An adapter with items is not enough; after layout the list must have height and bound
        // child rows.
        assertTrue("word rows on screen", words.getHeight() > 0 && words.getChildCount() > 0);

        words.setItemChecked(1, true);   // a long press selects a word, a tap another; the two rows are tinted; its action hides them from learning
        words.setItemChecked(3, true);
        ShadowLooper.idleMainLooper();
        // Rows 1 and 3 are checked and must have a nonzero tint from MainScreen.tint, while row 2
        // between them stays at 0.
        assertTrue("checked rows tinted", tint(words, 1) != 0 && tint(words, 3) != 0 && tint(words, 2) == 0);
        // Searched from the window's decor view, so any view in the window with that id is found,
        // not only ones in the content layout.
        category.getWindow().getDecorView().findViewById(R.id.menu_item_hide_word).performClick();
        assertTrue("the excluded words' section header is named", StartSteps.waitFor(() -> {
            // The child rows are read anew on each poll; any shown header name with text ends the
            // wait.
            for (int i = 0; i < words.getChildCount(); i++) {
                android.widget.TextView name = words.getChildAt(i).findViewById(R.id.textview_name);
                if (name != null && name.isShown() && name.getText().length() > 0) return true;
            }
            return false;
        }));
    }

    @Test
    public void chooseAStudyModeFromThePlayMenu() throws Exception {
        MainActivity main = StartSteps.mainWithStarterCategories();
        ListView list = main.findViewById(R.id.basesListView);
        int row = StartSteps.firstCategoryRow(main);
        android.view.View item = list.getAdapter().getView(row, null, list);
        android.view.View play = item.findViewById(R.id.progressbar_classic);
        // Falls back to the extended progress view when the row has no classic one.
        StartSteps.tap(play != null ? play : item.findViewById(R.id.progressbar_extended));
        StartSteps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btPositive));   // first-time spaced repetition hint
        StartSteps.pickInLatestDialog(0);   // Learn
        Intent game = shadowOf(main).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
    }

    @Test
    public void changeThemeAndLauncherIcon() throws Exception {
        MainActivity main = StartSteps.mainWithStarterCategories();
        drawerItem(main, R.id.item_theme);
        androidx.fragment.app.Fragment sheet = main.getSupportFragmentManager().findFragmentByTag("ThemesBottomSheet");
        // The icon list binds its rows after the sheet opens; at least two are needed for index 1.
        StartSteps.waitFor(() -> ((RecyclerView) sheet.getView().findViewById(R.id.recyclerview_icons)).getChildCount() > 1);

        StartSteps.tap(((RecyclerView) sheet.getView().findViewById(R.id.recyclerview_icons)).getChildAt(1));   // the legacy icon
        // The wait is for a dialog with a positive button, the one that applies the icon.
        StartSteps.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btPositive) != null);
        StartSteps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btPositive));
        ShadowLooper.idleMainLooper();
        PackageManager pm = main.getPackageManager();
        // Confirming must leave the chosen alias enabled and the default alias disabled in the
        // package manager, which decides the icon the launcher shows.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new ComponentName(main, "com.syladex.fc.main.MainActivityLegacyIconAlias")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(main, "com.syladex.fc.main.MainActivityDefaultIconAlias")));

        StartSteps.tap(((RecyclerView) sheet.getView().findViewById(R.id.recyclerview_light_themes)).getChildAt(1));
        ThemeHelper themes = ((MainApplication) main.getApplication()).getDependencies().getInfrastructure().getHelpers().getThemeHelper();
        // With automatic theme changing on, the light-theme pick is read back as the preferred
        // light theme rather than the current one, so the value compared depends on that setting.
        assertEquals(Themes.Blue, themes.getAutomaticThemeChanging() ? themes.getPreferableLightTheme() : themes.getCurrentTheme());
    }

    @Test
    public void whatsNewAfterAnUpdate() throws Exception {
        MainActivity first = StartSteps.mainWithStarterCategories();
        PreferenceParams preferences = ((MainApplication) first.getApplication()).getDependencies().getPreferences();
        // Written before the second MainActivity is built, so that launch sees the older value.
        preferences.setParam(PreferenceParams.Types.LAST_VERSION_CODE, 530);   // the user had 5.3.0 before

        // The second activity shares the application and its preferences with the first; its
        // dialogs are read from ShadowDialog, and the first activity is used only for its
        // resources.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        String feature = first.getString(R.string.feature_import_from_google_sheets_1);
        boolean shown = false;
        // A dialog passes only if it is showing, contains the feature text, and has neither
        // "default" nor "Feature " in any of its texts; |= keeps a single match across all shown
        // dialogs.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
            shown |= dialog.isShowing() && StartSteps.texts(dialog.getWindow().getDecorView()).contains(feature)
                    && !StartSteps.texts(dialog.getWindow().getDecorView()).contains("default")   // its Ok has a word
                    && !StartSteps.texts(dialog.getWindow().getDecorView()).contains("Feature ");   // its lines are words, not the strings' names
        assertTrue(shown);
        // The launch must overwrite the stored 530 with 565.
        assertEquals(Integer.valueOf(565), preferences.getParam(PreferenceParams.Types.LAST_VERSION_CODE, 0));
    }
}
