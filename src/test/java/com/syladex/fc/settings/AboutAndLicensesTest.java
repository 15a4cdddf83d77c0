/*
 * Walks the About page of the settings through SettingsScreens helpers, pressing preferences by
 * key and waiting with Settle.until for the expected page fragment type. The first test follows
 * Licences to the Inter font entry and searches the shown dialog for its licence heading. The
 * second test marks an agreement as accepted before opening settings, then checks that About
 * counts it. It opens the translator switches with six taps on the version and checks that
 * enabling Multitran is saved. text flattens a window's visible text so the assertions can search
 * whole dialogs.
 */
package com.syladex.fc.settings;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syladex.fc.presentation.features.app_settings.activities.AppSettingsActivity;
import com.syladex.fc.presentation.features.app_settings.fragments.AboutTheAppSettingsFragment;
import com.syladex.fc.presentation.features.app_settings.fragments.LicensesSettingsFragment;
import com.syladex.fc.services.Settle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Settings › About the app › Licences › Inter font shows its licence text. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndLicensesTest {

    @Test
    public void aboutThenLicensesShowsTheFontLicence() {
        AppSettingsActivity activity = SettingsScreens.openSettings();
        SettingsScreens.press(activity, "preferenceAboutTheApp");
        assertTrue(Settle.until(() -> SettingsScreens.page(activity) instanceof AboutTheAppSettingsFragment));

        SettingsScreens.press(activity, "preferenceLicenses");
        assertTrue(Settle.until(() -> SettingsScreens.page(activity) instanceof LicensesSettingsFragment));

        // The font-licence entry is pressed by the key constant that the licences page itself
        // exposes.
        SettingsScreens.press(activity, LicensesSettingsFragment.PREF_INTER_FONT_LICENSE_KEY);
        Dialog dialog = SettingsScreens.latestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's whole view tree is flattened to text so the licence heading can be found
        // wherever it sits.
        assertTrue("licence text shown", text(dialog.getWindow().getDecorView()).contains("SIL OPEN FONT LICENSE"));
    }

    /** After a first run (an agreement accepted) About counts it; six taps on the version open the translator switches, which are kept. */
    @Test
    public void aboutCountsAcceptedAgreementsAndItsHiddenSwitchesAreKept() {
        com.syladex.fc.presentation.features.app.MainApplication app =
                (com.syladex.fc.presentation.features.app.MainApplication) org.robolectric.RuntimeEnvironment.getApplication();
        // Acceptance is recorded before the activity opens, so the About page reads a count of at
        // least one when it builds its summary.
        app.getProvider().getInfrastructure().getManagers().getAgreementManager()
                .setAccepted(com.syladex.fc.infrastructure.managers.agreements.enums.AgreementType.PREDEFINED_CATEGORIES_AGREEMENT, true);
        AppSettingsActivity activity = SettingsScreens.openSettings();
        SettingsScreens.press(activity, "preferenceAboutTheApp");
        // The poll's result is ignored: the assertion that follows carries the actual summary as
        // its message.
        Settle.until(() -> SettingsScreens.page(activity) instanceof AboutTheAppSettingsFragment
                && String.valueOf(SettingsScreens.page(activity).findPreference("preferenceAcceptedAgreements").getSummary()).contains("1"));
        assertTrue(String.valueOf(SettingsScreens.page(activity).findPreference("preferenceAcceptedAgreements").getSummary()), String.valueOf(SettingsScreens.page(activity).findPreference("preferenceAcceptedAgreements").getSummary())
                .contains("1"));

        // The six taps are made in a row without idling, then one idle lets the hidden-settings
        // dialog appear.
        for (int i = 0; i < 6; i++) SettingsScreens.page(activity).findPreference("preferenceAppVersion").performClick();
        SettingsScreens.idle();
        Dialog hidden = SettingsScreens.latestDialog();
        assertTrue(text(hidden.getWindow().getDecorView()).contains("Multitran"));
        assertTrue(SettingsScreens.click(hidden.findViewById(com.syladex.fc.R.id.checkbox_enable_multitran)));
        assertTrue(SettingsScreens.click(hidden.findViewById(com.syladex.fc.R.id.btPositive)));
        SettingsScreens.idle();
        // The parameter is read with false as its default, so this passes only if true was
        // actually stored.
        assertTrue(app.getProvider().getInfrastructure().getPreferences().getPreferences()
                .getParam(com.syladex.fc.infrastructure.preferences.PreferenceParams.Types.HIDDEN_SETTINGS_ENABLE_MULTITRAN_API, false));
    }

    /**
     * Collects text depth-first: a TextView adds its text and a newline, and a ViewGroup adds its
     * children's text in order. Any other view contributes nothing.
     */
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
