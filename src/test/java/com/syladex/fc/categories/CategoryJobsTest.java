package com.syladex.fc.categories;

import static com.syladex.fc.categories.MainScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;

import com.syladex.core.languages.LanguageType;
import com.syladex.fc.R;
import com.syladex.fc.presentation.features.main.screens.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.syladex.fc.presentation.utils.MenuHelper;

import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.presentation.features.category_navigation.screens.CategoryNavigationActivity;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import static org.robolectric.Shadows.shadowOf;

/** Creating, renaming, merging (gate), copying, hiding and deleting categories as a free user, started from MainActivity past the intro. */
@RunWith(RobolectricTestRunner.class)
public class CategoryJobsTest {

    @Before
    public void pastTheIntro() {
        pastIntro(LanguageType.ENG, LanguageType.GER);
    }

    /** "Add category" opens AddUserCategoryDialog; accepting a name stores the category. */
    @Test
    public void createCategoryFromMainScreen() throws Exception {
        MainActivity activity = start();
        DialogFragment dialog = createCategory(activity, "Animals");
        assertTrue("category stored", waitFor(() -> findCategory(activity, "Animals") != null));
        assertTrue("dialog closed", waitFor(() -> dialog.getDialog() == null));
    }

    /** An empty name is refused: the dialog stays open and nothing is stored. */
    @Test
    public void emptyNameRefused() throws Exception {
        MainActivity activity = start();
        DialogFragment dialog = createCategory(activity, "");
        waitFor(() -> false);
        assertTrue("dialog stays open", dialog.getDialog() != null && dialog.getDialog().isShowing());
        assertEquals(0, activity.getDatabase().getBases().size());
    }

    /** The dialog shows its title and worded buttons (no "default"). */
    @Test
    public void categoryDialogShowsItsWords() throws Exception {
        MainActivity activity = start();
        activity.addNewCategory();
        waitFor(() -> categoryDialog(activity) != null && categoryDialog(activity).getView() != null);
        String shown = texts(categoryDialog(activity).requireView());
        assertTrue(shown, shown.contains(activity.getString(R.string.dialog_create_new_category_title)) && !("\n" + shown).contains("\ndefault\n"));
    }

    /** Merge gate: merging is premium; a free user gets the premium dialog, not the merge dialog. */
    @Test
    public void mergeGatedForFreeUser() throws Exception {
        MainActivity activity = start();
        createCategory(activity, "Animals");
        createCategory(activity, "Colours");
        assertTrue(waitFor(() -> activity.getDatabase().getBases().size() == 2 && row(activity, findCategory(activity, "Colours")) >= 0));
        select(activity, findCategory(activity, "Animals"));
        overflowItem(activity, R.id.menu_item_select_all);
        overflowItem(activity, R.id.menu_item_merge_categories);
        assertNotNull("premium dialog", dialogWith(R.id.button_explore_premium));
        waitFor(() -> false);
        assertEquals(2, activity.getDatabase().getBases().size());
    }

    /** A category with words renamed from its screen's edit item: the screen shows the new name and the row stores it. */
    @Test
    public void renameCategoryFromItsScreen() throws Exception {
        MainActivity activity = start();
        loadPredefined(activity);
        IBase animals = findCategory(activity, "Animals");
        assertTrue(animals.getRecordSize(true) > 0);
        ListView list = activity.findViewById(R.id.basesListView);
        list.performItemClick(null, row(activity, animals), 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        CategoryNavigationActivity screen = Robolectric.buildActivity(CategoryNavigationActivity.class, open).setup().get();
        idle();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.edit_base_item));
        nameInCategoryDialog(screen, "Pets");
        assertTrue(waitFor(() -> "Pets".equals(String.valueOf(screen.getSupportActionBar().getTitle()))));
        try (Cursor row = activity.getDatabase().getDataBase().rawQuery("select first_lang_name, second_lang_name from base_description where id = ?",
                new String[]{String.valueOf(animals.getId())})) {
            assertTrue(row.moveToFirst());
            assertTrue("stored: " + row.getString(0) + "/" + row.getString(1), "Pets".equals(row.getString(0)) || "Pets".equals(row.getString(1)));
        }
    }

    /** From the main screen's selection mode and its "more" menu: copy a category into another, hide one, delete one (the workers and jobs run; the screen's database follows). */
    @Test
    public void bulkCopyHideDeleteFromMainScreen() throws Exception {
        MainActivity activity = start();
        loadPredefined(activity);
        IBase animals = findCategory(activity, "Animals"), food = findCategory(activity, "Food");
        int words = animals.getRecordSize(true) + food.getRecordSize(true);
        ListView list = activity.findViewById(R.id.basesListView);
        int a = row(activity, animals), f = row(activity, food), c = row(activity, findCategory(activity, "Colours"));
        list.setItemChecked(a, true);   // a long press and a tap: the user sees which two rows are selected
        list.setItemChecked(f, true);
        idle();
        assertTrue("checked rows tinted", tint(list, a) != 0 && tint(list, f) != 0 && tint(list, c) == 0);
        list.setItemChecked(a, false);   // both unticked, the selection closes
        list.setItemChecked(f, false);

        select(activity, animals);
        overflowItem(activity, R.id.menu_item_copy_categories);
        ListView destinations = dialogWith(R.id.listview_categories).findViewById(R.id.listview_categories);
        destinations.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        destinations.layout(0, 0, 1000, 4000);   // every row on screen, as a user scrolls to it
        for (int i = 0; i < destinations.getChildCount(); i++)
            if (texts(destinations.getChildAt(i)).contains("Food")) tap(destinations.getChildAt(i).findViewById(R.id.linearlayout_custom));
        confirm();
        assertTrue("copied into Food", waitFor(() -> food.getRecordSize(true) == words));

        select(activity, food);
        overflowItem(activity, R.id.menu_item_hide_category);
        assertTrue("hidden", waitFor(() -> food.getExtraStatus() == IBase.ExtraStatus.HIDED));

        select(activity, animals);
        overflowItem(activity, R.id.base_delete_menu_item);
        confirm();
        assertTrue("gone from the screen's database", waitFor(() -> findCategory(activity, "Animals") == null));
        assertTrue("gone from the list", waitFor(() -> row(activity, animals) == -1));
    }

    /** Presses "Yes" in the confirmation the app shows next. */
    private static void confirm() throws InterruptedException {
        Dialog previous = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != previous);
        tap(dialogWith(R.id.btPositive).findViewById(R.id.btPositive));
    }

    private static int row(MainActivity activity, IBase base) {
        for (int i = 0; i < activity.getBasesAdapter().getCount(); i++)
            if (activity.getBasesAdapter().getCategoryId(i) == base.getId()) return i;
        return -1;
    }

    /** A long press's multiple choice: the list's checked item reaches MainActivity's MultiChoiceModeListener. */
    private static void select(MainActivity activity, IBase base) throws InterruptedException {
        waitFor(() -> activity.getBasesAdapter().getSelectedCount() == 0);   // the previous operation closed the selection
        ListView list = activity.findViewById(R.id.basesListView);
        list.setItemChecked(row(activity, base), true);
        idle();
        assertEquals(java.util.Collections.singletonList(base), activity.getBasesAdapter().getSelectedCategories());
    }

    /** The selection mode's "more" action, then the item's row in the popup it opens (PopupMenuItemDialog). */
    private static void overflowItem(MainActivity activity, int itemId) {
        View more = activity.getWindow().getDecorView().findViewById(R.id.action_settings_item);
        assertNotNull("the selection mode's more action", more);
        more.performClick();
        idle();
        ListView rows = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if (((MenuHelper.Item) rows.getAdapter().getItem(i)).getId() == itemId) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                idle();
                return;
            }
        throw new AssertionError("no such item in the more menu");
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
