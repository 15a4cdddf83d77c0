package com.syladex.fc.settings;

import androidx.preference.Preference;

import com.syladex.fc.presentation.features.app_settings.activities.AppSettingsActivity;
import com.syladex.fc.presentation.features.app_settings.fragments.PrivacySettingsFragment;
import com.syladex.fc.services.Settle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Settings › Privacy asks the ads consent manager (UMP) whether privacy options are
 * required; the stand-in UMP answers "not required", so the ads personalisation entry is hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsConsentTest {

    @Test
    public void privacyPageHidesAdsPersonalisationWhenConsentFormNotRequired() {
        AppSettingsActivity activity = SettingsScreens.openSettings();
        SettingsScreens.press(activity, "preferencePrivacy");
        assertTrue(Settle.until(() -> SettingsScreens.page(activity) instanceof PrivacySettingsFragment));

        Preference ads = SettingsScreens.page(activity).findPreference("preferenceAdsPersonalisation");
        assertFalse("ads personalisation hidden", ads.isVisible());
        assertTrue(SettingsScreens.page(activity).findPreference("preferenceUsageStatistics").isVisible());
    }
}
