/*
 * Robolectric tests that a free user, on MainActivity after a first run with the starter
 * categories, is turned away from premium options. The play menu lists auto play but not the
 * player, and the toolbar's premium item opens the purchase dialog. A premium launcher icon brings
 * a notice while its alias stays in the default enabled state.
 */
package com.syladex.fc.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.syladex.fc.R;
import com.syladex.fc.presentation.features.main.helpers.ActivityGameHelper;
import com.syladex.fc.presentation.features.main.screens.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Gates of the start jobs for a free user. */
@RunWith(RobolectricTestRunner.class)
public class StartGatesTest {

    @Test
    public void aFreeUsersPlayMenuOffersAutoPlayInsteadOfThePlayer() throws Exception {
        MainActivity main = StartSteps.mainWithStarterCategories();
        android.widget.ListView list = main.findViewById(R.id.basesListView);
        // getView builds a row from the adapter with no recycled view, so the row's controls can
        // be tapped without it being on screen.
        android.view.View item = list.getAdapter().getView(StartSteps.firstCategoryRow(main), null, list);
        StartSteps.tap(item.findViewById(R.id.progressbar_classic));
        StartSteps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btPositive));   // first-time spaced repetition hint
        // After the hint is dismissed, the newest dialog is the play menu; its list adapter is
        // cast so each row's type can be read.
        android.widget.ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.listview_items);
        com.syladex.fc.presentation.viewadapter.GameModeAdapter<?> modes = (com.syladex.fc.presentation.viewadapter.GameModeAdapter<?>) menu.getAdapter();
        java.util.List<Object> types = new java.util.ArrayList<>();
        for (int i = 0; i < modes.getCount(); i++) types.add(modes.getItemType(i));
        assertTrue(types.contains(ActivityGameHelper.ListItemType.AUTO_PLAY));
        assertTrue(!types.contains(ActivityGameHelper.ListItemType.PLAYER));
    }

    @Test
    public void theToolbarsPremiumItemOpensThePurchaseOffer() throws Exception {
        MainActivity main = StartSteps.mainWithStarterCategories();
        // The premium item is an action view, so it is found inside the toolbar by id and tapped
        // rather than selected as a menu item.
        StartSteps.tap(main.findViewById(R.id.main_toolbar).findViewById(R.id.framelayout_root));   // the premium item's action view
        assertTrue(StartSteps.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("NewPurchaseDialog") != null));
    }

    @Test
    public void aFreeUserCannotTakeAPremiumLauncherIcon() throws Exception {
        MainActivity main = StartSteps.mainWithStarterCategories();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.item_theme, 0);
        ShadowLooper.idleMainLooper();
        Fragment sheet = main.getSupportFragmentManager().findFragmentByTag("ThemesBottomSheet");
        RecyclerView icons = sheet.getView().findViewById(R.id.recyclerview_icons);
        // Index 3 is tapped below, so at least four children must be bound; the wait's result is
        // not checked.
        StartSteps.waitFor(() -> icons.getChildCount() > 3);
        // The count is taken before the tap, so a new dialog shows as growth of the list even if
        // an earlier one is still recorded.
        int dialogs = ShadowDialog.getShownDialogs().size();

        StartSteps.tap(icons.getChildAt(3));   // the crazy fox, a premium icon
        assertTrue(StartSteps.waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs));   // the premium notice
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btPositive) == null);   // not the apply-icon dialog
        // The alias is left in its manifest default state, neither enabled nor disabled by the
        // tap.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, main.getPackageManager().getComponentEnabledSetting(
                new ComponentName(main, "com.syladex.fc.main.MainActivityPremiumCrazyFoxIconAlias")));
    }
}
