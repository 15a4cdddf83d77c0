/*
 * Registers two fake text-to-speech engines in the shadow package manager and then opens the
 * speech settings page with the SettingsJobsTest helpers. It picks the beta engine from the engine
 * dialog and polls the app's TTS preferences until that package is stored. installEngine must run
 * before the activity starts so that the engine list counts exactly the two engines.
 */
package com.syladex.fc.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.widget.ListView;

import androidx.preference.PreferenceFragmentCompat;

import com.syladex.fc.R;
import com.syladex.fc.presentation.features.app.MainApplication;
import com.syladex.fc.presentation.features.app_settings.activities.AppSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The pronunciation page lists the installed TTS engines and stores the one picked. */
@RunWith(RobolectricTestRunner.class)
public class SpeechSettingsJobTest {

    /**
     * Adds an activity named packageName.CheckVoiceData with a CHECK_TTS_DATA intent filter, which
     * is how the engine list discovers each engine here.
     */
    private static void installEngine(String packageName) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName check = new ComponentName(packageName, packageName + ".CheckVoiceData");
        packages.addActivityIfNotPresent(check);
        packages.addIntentFilterForActivity(check, new IntentFilter("android.speech.tts.engine.CHECK_TTS_DATA"));
    }

    @Test
    public void theEnginePickedOnThePronunciationPageIsStored() throws Exception {
        installEngine("org.voices.alpha");
        installEngine("org.voices.beta");
        AppSettingsActivity activity = SettingsJobsTest.startSettings();
        PreferenceFragmentCompat main = SettingsJobsTest.top(activity);
        SettingsJobsTest.click(main, "preferenceSpeechSettings");
        assertTrue(Settle.until(() -> SettingsJobsTest.top(activity) != main));

        SettingsJobsTest.click(SettingsJobsTest.top(activity), "gameOptionTTSPackage");
        assertTrue(Settle.until(() -> ShadowDialog.getLatestDialog() != null));
        Dialog engines = ShadowDialog.getLatestDialog();
        ListView list = engines.findViewById(R.id.listview_items);
        assertEquals(2, list.getAdapter().getCount());
        // Makes no assumption about list order: the index is the item whose text contains "beta",
        // otherwise the other one of the two.
        int beta = list.getAdapter().getItem(0).toString().contains("beta") ? 0 : 1;
        // performItemClick needs a row view, the position and the row id, and here the id is the
        // same as the position.
        list.performItemClick(list.getAdapter().getView(beta, null, list), beta, beta);

        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // The stored TTS package code is polled because saving the choice completes
        // asynchronously.
        assertTrue(Settle.until(() -> "org.voices.beta".equals(
                app.getProvider().getInfrastructure().getPreferences().getTtsPreferences().getTtsPackageCode())));
    }
}
