/*
 * Drives MainActivity through two user actions and checks the intents it starts, read back from
 * Robolectric's shadow of the activity. Each test gets past the intro with an English–German pair,
 * starts the activity through the MainScreen helpers, performs the action and takes the next
 * started activity. That activity is a chooser that wraps the real intent in EXTRA_INTENT. The
 * support test must set a remote-config default before the activity starts. It then waits for the
 * bottom sheet and its first row before reading them.
 */
package com.syladex.fc.privacy;

import static com.syladex.fc.categories.MainScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.syladex.fc.R;

import com.syladex.core.languages.LanguageType;
import com.syladex.fc.presentation.features.main.screens.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Contact support from the drawer; tell a friend from MainActivity opens the share sheet with the app's message. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

    @Test
    public void tellFriendsSharesTheMessage() throws Exception {
        pastIntro(LanguageType.ENG, LanguageType.GER);
        MainActivity activity = start();
        activity.tellFriends();
        // getNextStartedActivity takes the oldest intent not yet read, and tellFriends is the only
        // action here that starts one, so this is its chooser.
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Only the wrapped intent carries ACTION_SEND and the message text; the outer chooser
        // carries neither.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The drawer's "Contact us" opens the contact options (remote config gives the support address): the email row shows its word and opens an email app. */
    @Test
    public void contactSupportByEmailFromTheDrawer() throws Exception {
        pastIntro(LanguageType.ENG, LanguageType.GER);
        // setDefaultsAsync returns a Task, and the support address has to be in place before
        // start(), so the next line blocks until the Task completes.
        Task<Void> config = app().getDependencies().getInfrastructure().getConfigurations().getRemoteConfig().getFirebaseRemoteConfig()
                .setDefaultsAsync(java.util.Collections.singletonMap("main_support_email", (Object) "support@vocab-app.example"));
        assertTrue(waitFor(config::isComplete));
        MainActivity activity = start();
        // The contact item may sit in any of the three NavigationViews, so each menu is asked. The
        // action is performed only where findItem finds the item, so a menu without it is skipped.
        for (int drawer : new int[]{R.id.nav_view, R.id.nav_view_faq_item, R.id.nav_view_bottom}) {
            Menu menu = ((NavigationView) activity.findViewById(drawer)).getMenu();
            if (menu.findItem(R.id.contact_us_menu_item) != null) menu.performIdentifierAction(R.id.contact_us_menu_item, 0);
        }
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("SupportOptionsBottomSheet") != null));
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("SupportOptionsBottomSheet");
        // The result of waitFor is ignored here: if the sheet's view or its rows never appear,
        // requireView or getChildAt(0) on the next line fails instead.
        waitFor(() -> sheet.getView() != null && ((ViewGroup) sheet.getView().findViewById(R.id.linear_layout_items_container)).getChildCount() > 0);
        View email = ((ViewGroup) sheet.requireView().findViewById(R.id.linear_layout_items_container)).getChildAt(0);
        assertEquals(activity.getString(R.string.menu_item_support_email), texts(email).trim());
        // A height above zero means layout gave the row space, so the row is visible and not only
        // correct in text.
        assertTrue("the row has room", email.getHeight() > 0);
        tap(email);
        // The email row starts a chooser whose wrapped intent has ACTION_SENDTO, the action that
        // opens an email app.
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}
