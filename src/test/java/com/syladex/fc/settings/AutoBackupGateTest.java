/*
 * Opens the backup page as a free user and presses the automatic-backup switch. The switch must
 * still be off right after the press, and a NewPurchaseDialog must then be attached under its tag.
 */
package com.syladex.fc.settings;

import androidx.preference.SwitchPreference;

import com.syladex.fc.presentation.dialogfragments.views.NewPurchaseDialog;
import com.syladex.fc.presentation.features.app_settings.activities.AppSettingsActivity;
import com.syladex.fc.presentation.features.app_settings.fragments.BackupSettingsFragment;
import com.syladex.fc.services.Settle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A free user switching on automatic backup gets the purchase dialog and the switch stays off. */
@RunWith(RobolectricTestRunner.class)
public class AutoBackupGateTest {

    @Test
    public void freeUserCannotSwitchOnAutoBackup() {
        AppSettingsActivity activity = SettingsScreens.openSettings();
        SettingsScreens.press(activity, "preferenceBackup");
        Settle.until(() -> SettingsScreens.page(activity) instanceof BackupSettingsFragment);
        BackupSettingsFragment page = (BackupSettingsFragment) SettingsScreens.page(activity);

        // Pressing the switch preference is what a free user would do, and it should be refused.
        SettingsScreens.press(activity, "preferenceAutoBackupInterval");

        SwitchPreference autoBackup = page.findPreference("preferenceAutoBackupInterval");
        // The switch is read immediately after the press, before any idle, and must not be
        // checked.
        assertFalse("auto backup stays off", autoBackup.isChecked());
        // The poll's result is ignored: the assertNotNull that follows reports the missing dialog.
        Settle.until(() -> activity.getSupportFragmentManager().findFragmentByTag("NewPurchaseDialog") != null);
        assertNotNull("purchase dialog offered",
                activity.getSupportFragmentManager().findFragmentByTag("NewPurchaseDialog"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("NewPurchaseDialog") instanceof NewPurchaseDialog);
    }
}
