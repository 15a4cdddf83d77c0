package com.syladex.fc.categories;

import static com.syladex.fc.categories.MainScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ActionMode;

import androidx.fragment.app.DialogFragment;

import com.syladex.core.languages.LanguageType;
import com.syladex.fc.R;
import com.syladex.fc.presentation.features.main.screens.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

/** Jobs 4 and 5 (merge gate) of a free user, started from MainActivity past the intro. */
@RunWith(RobolectricTestRunner.class)
public class CategoryJobsTest {

    @Before
    public void pastTheIntro() {
        pastIntro(LanguageType.ENG, LanguageType.GER);
    }

    /** Job 4: "add category" opens AddUserCategoryDialog; accepting a name stores the category. */
    @Test
    public void createCategoryFromMainScreen() throws Exception {
        MainActivity activity = start();
        DialogFragment dialog = createCategory(activity, "Animals");
        assertTrue("category stored", waitFor(() -> findCategory(activity, "Animals") != null));
        assertNull("dialog closed", dialog.getDialog());
    }

    /** Job 4: an empty name is refused: the dialog stays open and nothing is stored. */
    @Test
    public void emptyNameRefused() throws Exception {
        MainActivity activity = start();
        DialogFragment dialog = createCategory(activity, "");
        waitFor(() -> false);
        assertTrue("dialog stays open", dialog.getDialog() != null && dialog.getDialog().isShowing());
        assertEquals(0, activity.getDatabase().getBases().size());
    }

    /** Job 5 gate: merging is premium; a free user gets the premium dialog, not the merge dialog. */
    @Test
    public void mergeGatedForFreeUser() throws Exception {
        MainActivity activity = start();
        createCategory(activity, "Animals");
        createCategory(activity, "Colours");
        assertTrue(waitFor(() -> activity.getDatabase().getBases().size() == 2));
        overflowItem(activity, R.id.menu_item_select_all);
        overflowItem(activity, R.id.menu_item_merge_categories);
        assertNotNull("premium dialog", dialogWith(R.id.button_explore_premium));
        waitFor(() -> false);
        assertEquals(2, activity.getDatabase().getBases().size());
    }

    /** The action mode's overflow item handler of MainActivity (reached from the action mode's popup menu). */
    private static void overflowItem(MainActivity activity, int itemId) throws Exception {
        Method handler = MainActivity.class.getDeclaredMethod("handleCategoriesOverflowItemClicked", ActionMode.class, int.class);
        handler.setAccessible(true);
        handler.invoke(activity, null, itemId);
        idle();
    }
}
