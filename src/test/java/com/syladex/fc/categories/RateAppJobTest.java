/*
 * Covers both ways to reach the store page. One test clicks the review preference on the settings
 * page. The other presets the remote-config algorithm and the rate-us counters, delivers an
 * activity result to MainActivity, and taps the rate area of the dialog that follows. Both then
 * read the intent the activity started, and the second also checks the rate-us flags left in
 * preferences.
 */
package com.syladex.fc.categories;

import static com.syladex.fc.categories.MainScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.preference.PreferenceFragmentCompat;

import com.syladex.core.languages.LanguageType;
import com.google.android.gms.tasks.Task;
import com.syladex.fc.R;
import com.syladex.fc.infrastructure.preferences.PreferenceParams;
import com.syladex.fc.presentation.features.main.screens.MainActivity;
import com.syladex.fc.presentation.features.app_settings.activities.AppSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** Rate the app from the settings screen, and from the like-us dialog after a category. */
@RunWith(RobolectricTestRunner.class)
public class RateAppJobTest {

    /** Settings "Give us a review" opens the app's page in the Play Store (market:// link). */
    @Test
    public void rateTheAppFromSettings() throws Exception {
        // There is no @Before here, so each test sets up the finished intro itself.
        pastIntro(LanguageType.ENG, LanguageType.GER);
        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        // The settings page is added as a fragment after setup, so the test polls until it is
        // attached.
        waitFor(() -> settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PreferenceFragmentCompat);
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        page.findPreference("preferenceGiveUsReview").performClick();
        // peek leaves the intent queued; getNextStartedActivity below then takes it.
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertNotNull("store opened", market);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.syladex.fc", market.getDataString());
    }

    /** Remote config picks the like-us dialog (algorithm 1); its last counted check a day later shows it after a category; "rate" opens the store. */
    @Test
    public void likeUsDialogAfterACategoryOpensTheStore() throws Exception {
        pastIntro(LanguageType.ENG, LanguageType.GER);
        // The cast makes the map's value type Object, as setDefaultsAsync expects. The returned
        // Task completes once the default is stored.
        Task<Void> config = app().getDependencies().getInfrastructure().getConfigurations().getRemoteConfig()
                .getFirebaseRemoteConfig().setDefaultsAsync(Collections.singletonMap("ask_review_algorithm", (Object) 1L));
        // Starting the activity only after the task completes means it reads 1 rather than an
        // earlier value.
        assertTrue(waitFor(config::isComplete));
        PreferenceParams prefs = app().getDependencies().getInfrastructure().getPreferences().getPreferences();
        prefs.setParam(PreferenceParams.Types.RATE_US_COUNTER, 1);
        // The last date is set two days back, more than the one day the like-us check waits for.
        prefs.setParam(PreferenceParams.Types.RATE_US_LAST_DATE, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));
        MainActivity activity = start();
        // Delivers a result directly, as if a screen started with request code 40 had returned OK
        // with no data.
        activity.onActivityResult(40, Activity.RESULT_OK, null);
        android.view.View rate = dialogWith(R.id.linearlayout_rate_us).findViewById(R.id.linearlayout_rate_us);
        // The rate area must show text, not just exist.
        assertFalse("the rate area has its words", texts(rate).trim().isEmpty());
        tap(rate);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertNotNull("store opened", market);
        assertEquals("market://details?id=com.syladex.fc", market.getDataString());
        // The defaults passed are the opposite of the expected values, so each assertion passes
        // only if the value was actually stored.
        assertFalse(prefs.getParam(PreferenceParams.Types.RATE_US_WANT_TO_SHOW, true));
        assertTrue(prefs.getParam(PreferenceParams.Types.RATE_US_WANT_TO_SHOW_THIRD_TRY, false));
    }
}
