package com.syladex.fc.transfer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import java.io.File;
import java.util.List;

import com.syladex.core.languages.LanguageType;
import com.syladex.fc.R;
import com.syladex.fc.categories.MainScreen;
import com.syladex.fc.domain.enums.GoogleDriveAccessType;
import com.syladex.fc.infrastructure.managers.agreements.enums.AgreementType;
import com.syladex.fc.presentation.features.app_settings.activities.AppSettingsActivity;
import com.syladex.fc.presentation.features.app_settings.dialogs.views.SynchronizationAccountDialog;
import com.syladex.fc.presentation.features.main.screens.MainActivity;
import com.syladex.fc.services.DriveAccount;
import com.syladex.fc.services.Settle;
import com.syladex.fc.stubs.DriveServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * MainActivity's synchronization (the drawer's entry) uploads this device's database to the Drive app-data
 * folder; a second device with its own database loads it from Drive; when Drive then refuses the write that ends the
 * sync, the user's "recover" brings the second device's own database back. A free user syncs from one active device only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DriveAccount.TokenService.class)
public class DriveSyncTest {

    @Test
    public void secondDeviceLoadsTheFirstDevicesDatabaseFromDrive() throws Exception {
        try (DriveServer server = new DriveServer()) {
            MainActivity main = secondDeviceAfterFirstUploaded(server);
            loadFromDrive(main);
            assertTrue("first device's category loaded", Settle.until(() -> MainScreen.findCategory(main, "Travel") != null));
            assertNull("second device's own category replaced", MainScreen.findCategory(main, "Kitchen"));
            assertTrue(Settle.until(() -> main.getDatabase().getGameOption().getLastBackupDate() != null));
        }
    }

    @Test
    public void failedSyncIsRecoveredToTheLocalDatabase() throws Exception {
        try (DriveServer server = new DriveServer()) {
            MainActivity main = secondDeviceAfterFirstUploaded(server);
            server.readOnly = true;
            loadFromDrive(main);
            android.app.Dialog recover = MainScreen.dialogWith(R.id.btNegative);
            assertNotNull("Drive's database had replaced the local one", MainScreen.findCategory(main, "Travel"));
            MainScreen.tap(recover.findViewById(R.id.btPositive)); // "recover?" - yes
            assertTrue("own category back", Settle.until(() -> MainScreen.findCategory(main, "Kitchen") != null));
            assertNull(MainScreen.findCategory(main, "Travel"));
        }
    }

    @Test
    public void freeUserIsOfferedPremiumToSyncFromADeviceThatIsNoLongerActive() throws Exception {
        try (DriveServer server = new DriveServer()) {
            MainActivity main = secondDeviceAfterFirstUploaded(server);
            loadFromDrive(main);
            MainScreen.tap(MainScreen.dialogWith(R.id.btPositive).findViewById(R.id.btPositive)); // "synchronization was done"
            byte[] onDrive = server.byName("backup.lxb").content;

            Settings.Secure.putString(MainScreen.app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
            main.runSynchronization();
            android.app.Dialog offer = shownDialogWith(R.id.button_explore_premium);
            assertNotNull("premium offered", offer);
            MainScreen.tap(offer.findViewById(R.id.button_explore_premium));
            assertTrue(Settle.until(() -> main.getSupportFragmentManager().findFragmentByTag("NewPurchaseDialog") != null));
            assertSame("nothing uploaded", onDrive, server.byName("backup.lxb").content);
        }
    }

    @Test
    public void syncRunsWhenTheLastLocalBackupBeforeSyncIsMissing() throws Exception {
        try (DriveServer server = new DriveServer()) {
            MainActivity main = secondDeviceAfterFirstUploaded(server);
            // The rotation had renamed the plain backup to "(1)" when the app stopped, before a new one was written.
            File last = MainScreen.app().getProvider().getDomain().getServices().getInternalFolderBackupService().getLastBackupFile();
            assertTrue(last.renameTo(new File(last.getParentFile(), last.getName() + "(1)")));
            loadFromDrive(main);
            assertTrue("first device's category loaded", Settle.until(() -> MainScreen.findCategory(main, "Travel") != null));
        }
    }

    /** Settings › Google Drive synchronization › account opens the account dialog, which outlives a turn of the screen. */
    @Test
    public void theSyncAccountDialogOutlivesATurnOfTheScreen() throws Exception {
        try (DriveServer server = new DriveServer()) {
            DriveAccount.use(server);
            ActivityController<AppSettingsActivity> settings = Robolectric.buildActivity(AppSettingsActivity.class).setup();
            DriveAccount.signIn(GoogleDriveAccessType.AppData);
            TransferSteps.press(settings.get(), "preferenceGoogleSynchronization");
            TransferSteps.press(settings.get(), "preferenceGoogleSynchronizationAccount");
            assertTrue(Settle.until(() -> settings.get().getSupportFragmentManager().findFragmentByTag(SynchronizationAccountDialog.TAG) != null));

            settings.recreate();
            assertNotNull(settings.get().getSupportFragmentManager().findFragmentByTag(SynchronizationAccountDialog.TAG));
        }
    }

    /** Device A syncs "Travel" to an empty Drive; then this app becomes device B: its own id, database "Kitchen", never synced. */
    private static MainActivity secondDeviceAfterFirstUploaded(DriveServer server) throws Exception {
        MainScreen.pastIntro(LanguageType.ENG, LanguageType.GER);
        MainScreen.app().getProvider().getInfrastructure().getManagers().getAgreementManager().setAccepted(AgreementType.PRIVACY_POLICY, true);
        DriveAccount.use(server);
        Settings.Secure.putString(MainScreen.app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
        MainActivity main = MainScreen.start();
        DriveAccount.signIn(GoogleDriveAccessType.AppData);
        MainScreen.createCategory(main, "Travel");
        assertTrue(Settle.until(() -> MainScreen.findCategory(main, "Travel") != null));

        main.runSynchronization();
        assertTrue("uploaded", Settle.until(() -> server.byName("backup.inf") != null && server.byName("backup.inf").content.length > 0));
        assertTrue(server.byName("backup.lxb").content.length > 0);
        MainScreen.tap(MainScreen.dialogWith(R.id.btPositive).findViewById(R.id.btPositive)); // "synchronization was done"

        Settings.Secure.putString(MainScreen.app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-b");
        main.getDatabase().getGameOption().setLastBackupDate(null);
        MainScreen.findCategory(main, "Travel").delete();
        MainScreen.createCategory(main, "Kitchen");
        assertTrue(Settle.until(() -> MainScreen.findCategory(main, "Kitchen") != null));
        assertNull(MainScreen.findCategory(main, "Travel"));
        return main;
    }

    /** Synchronization on a device that never synced: "copy from Google Drive", then confirm replacing the local data. */
    private static void loadFromDrive(MainActivity main) throws Exception {
        main.runSynchronization();
        android.app.Dialog choice = shownDialogWith(R.id.linearlayout_copy_from_google_drive);
        assertTrue("each way of the copy is worded", MainScreen.texts(choice.findViewById(R.id.linearlayout_copy_from_google_drive)).contains("Google Drive")
                && MainScreen.texts(choice.findViewById(R.id.linearlayout_upload_local_data)).contains("Google Drive"));
        MainScreen.tap(choice.findViewById(R.id.linearlayout_copy_from_google_drive));
        MainScreen.tap(MainScreen.dialogWith(R.id.btPositive).findViewById(R.id.btPositive));
    }

    /**
     * The shown dialog that holds the view id, the newest first: the sync's progress dialog comes through the state's
     * own coroutine and may open after the dialog that the sync's answer opens (seen on main as well).
     */
    private static android.app.Dialog shownDialogWith(int viewId) throws InterruptedException {
        MainScreen.waitFor(() -> shownWith(viewId) != null);
        return shownWith(viewId);
    }

    private static android.app.Dialog shownWith(int viewId) {
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) return shown.get(i);
        }
        return null;
    }
}
