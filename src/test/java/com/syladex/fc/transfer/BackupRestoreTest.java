/*
 * Runs a backup-then-restore round trip through the settings screen. It counts the predefined
 * categories and writes a backup into a cache folder installed as the picked tree. It then deletes
 * every category and restores the .lxb through the import screen. Waits poll background work
 * through lxb, which watches the folder, and text, which reads dialog messages. The import
 * screen's result is handed back to settings by hand, and idle runs before the final counts are
 * compared with those taken at the start.
 */
package com.syladex.fc.transfer;

import static com.syladex.fc.categories.MainScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;


import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.presentation.features.app_settings.activities.AppSettingsActivity;
import com.syladex.fc.presentation.features.word_importing.view.ImportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

/** Settings › Backup writes an .lxb into the folder the user picks; restoring it (the file picked) brings the categories back. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    @Test
    public void backupToChosenFolderAndRestoreIt() throws Exception {
        IEntireDataBase database = TransferSteps.withPredefinedCategories();
        int categories = database.getBases().size();
        // The first category's name and record count are read before any change, so the restored
        // copy can be compared with them.
        IBase first = database.getBases().get(0);
        String name = first.getName(IndexType.FIRST);
        int words = first.getRecordSize();
        // A cache subfolder is installed as the tree the folder picker returns, and the backup is
        // looked for there on disk.
        File dir = new File(app().getCacheDir(), "backups");
        Uri folder = TransferSteps.Folder.install(dir);

        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        TransferSteps.press(settings, "preferenceBackup");                  // the backup page
        TransferSteps.press(settings, "preferenceBackup");                  // "make a backup": no folder yet, so the folder picker first
        TransferSteps.answerPicker(settings, Intent.ACTION_OPEN_DOCUMENT_TREE, folder);
        // The message dialog shown after the folder pick is confirmed before the backup file is
        // awaited.
        tap(dialogWith(R.id.text_Message).findViewById(R.id.btPositive));
        // A one-element array lets the polling lambda keep the file it found, and lxb stays null
        // until exactly one non-empty .lxb exists.
        File[] backup = new File[1];
        assertTrue("backup written", waitFor(() -> (backup[0] = lxb(dir)) != null));
        // The done dialog is recognised by a message holding the backup's file name, which ties it
        // to this backup.
        assertTrue("backup done dialog", waitFor(() -> text(ShadowDialog.getLatestDialog()).contains(backup[0].getName())));
        // Kept so the restore wait below can tell a new dialog apart from this one.
        Dialog done = ShadowDialog.getLatestDialog();
        tap(done.findViewById(R.id.btPositive));

        // A copy is iterated, since the assert below shows deletions shrink the list getBases
        // returns.
        for (IBase base : new ArrayList<>(database.getBases())) base.delete();  // the user deletes the categories since
        database.save();
        assertEquals(0, database.getBases().size());

        TransferSteps.press(settings, "preferenceRestore");
        // Comparing against done keeps the wait from ending on the earlier dialog.
        assertTrue("restore dialog", waitFor(() -> ShadowDialog.getLatestDialog() != done && ShadowDialog.getLatestDialog().isShowing()));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btPositive));
        TransferSteps.answerPicker(settings, Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(backup[0]));
        Intent restore = TransferSteps.nextStarted(settings);
        // The next activity is not launched by itself under Robolectric, so the import screen is
        // built from the captured intent.
        ImportActivity importing = Robolectric.buildActivity(ImportActivity.class, restore).setup().get();
        TransferSteps.waitForFileRead(importing, R.id.categories_list_id);
        tap(importing.findViewById(R.id.textview_import_button));
        assertTrue("restore screen closed", waitFor(importing::isFinishing));
        // The import screen's result code and intent go back to settings as an activity result,
        // and idle runs the queued work before counting.
        shadowOf(settings).receiveResult(restore, shadowOf(importing).getResultCode(), shadowOf(importing).getResultIntent());
        idle();

        assertEquals(categories, database.getBases().size());
        assertNotNull(name + " restored", TransferSteps.category(name));
        assertEquals(words, TransferSteps.category(name).getRecordSize());
    }

    /**
     * Empty string when there is no dialog or no message view, so a wait can call contains without
     * null checks.
     */
    private static String text(Dialog dialog) {
        TextView message = dialog == null ? null : dialog.findViewById(R.id.text_Message);
        return message == null ? "" : message.getText().toString();
    }

    /**
     * Null when the folder is missing (listFiles gives null), holds no match or several, or the
     * file has no bytes yet.
     */
    private static File lxb(File dir) {
        File[] files = dir.listFiles((d, n) -> n.endsWith(".lxb"));
        return files != null && files.length == 1 && files[0].length() > 0 ? files[0] : null;
    }
}
