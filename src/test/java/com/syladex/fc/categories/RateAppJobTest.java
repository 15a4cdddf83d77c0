package com.syladex.fc.categories;

import static com.syladex.fc.categories.MainScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.preference.PreferenceFragmentCompat;

import com.syladex.core.languages.LanguageType;
import com.syladex.fc.R;
import com.syladex.fc.presentation.features.app_settings.activities.AppSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 35: rate the app from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class RateAppJobTest {

    /** Settings "Give us a review" opens the app's page in the Play Store (market:// link). */
    @Test
    public void rateTheAppFromSettings() throws Exception {
        pastIntro(LanguageType.ENG, LanguageType.GER);
        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        waitFor(() -> settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PreferenceFragmentCompat);
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        page.findPreference("preferenceGiveUsReview").performClick();
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertNotNull("store opened", market);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.syladex.fc", market.getDataString());
    }
}
