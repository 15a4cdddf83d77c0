/*
 * Checks that the main screen's import and the settings restore each refuse a file of the wrong
 * kind: a .lxb picked for import, and a .lxf picked for restore. file writes the same three bytes
 * under the given name into the cache folder, so the two cases differ only in name. assertRefused
 * expects an error dialog whose text equals the string resource rendered from HTML, and no started
 * activity. Each test then checks that the category count is unchanged.
 */
package com.syladex.fc.transfer;

import static com.syladex.fc.categories.MainScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.syladex.core.languages.LanguageType;
import com.syladex.fc.R;
import com.syladex.fc.presentation.features.app_settings.activities.AppSettingsActivity;
import com.syladex.fc.presentation.features.main.screens.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Import and restore rules: a backup (.lxb) is refused by the import picked from the main screen, and restore takes only .lxb files. */
@RunWith(RobolectricTestRunner.class)
public class FileTypeGatesTest {

    @Test
    public void importFromMainScreenRefusesBackupFile() throws Exception {
        pastIntro(LanguageType.ENG, LanguageType.GER);
        // The cache folder, where file writes, is installed so Folder.document can hand the file
        // over as a picked document.
        TransferSteps.Folder.install(app().getCacheDir());
        MainActivity main = start();
        TransferSteps.pickForImport(main, TransferSteps.Folder.document(file("all.lxb")));

        assertRefused(main, R.string.dialog_import_lxb_can_not_be_imported);
        // Still zero categories, so nothing came in from the refused file.
        assertEquals(0, main.getDatabase().getBases().size());
    }

    @Test
    public void restoreRefusesFileThatIsNoBackup() throws Exception {
        TransferSteps.withPredefinedCategories();
        int categories = TransferSteps.database().getBases().size();
        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        // The backup page is opened and restore pressed, and its message dialog is confirmed
        // before the picker is answered.
        TransferSteps.press(settings, "preferenceBackup");
        TransferSteps.press(settings, "preferenceRestore");
        tap(dialogWith(R.id.text_Message).findViewById(R.id.btPositive));
        TransferSteps.answerPicker(settings, Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(file("words.lxf")));

        assertRefused(settings, R.string.dialog_restore_only_lxf_file_possible_text);
        // The count taken before restore still holds, so the database was not replaced.
        assertEquals(categories, TransferSteps.database().getBases().size());
    }

    /** The error dialog tells why, and no import screen is started. */
    private static void assertRefused(Activity activity, int message) throws InterruptedException {
        Dialog dialog = dialogWith(R.id.text_Message);
        assertNotNull("error dialog", dialog);
        // The resource is rendered through HtmlCompat as the dialog shows it, so markup in the
        // string does not make the texts differ.
        assertEquals(HtmlCompat.fromHtml(activity.getString(message), 0).toString(),
                ((TextView) dialog.findViewById(R.id.text_Message)).getText().toString());
        // A null next started activity shows the refusal came before any import screen was
        // launched.
        assertNull("no import screen", shadowOf(activity).getNextStartedActivity());
    }

    private static File file(String name) throws Exception {
        File file = new File(app().getCacheDir(), name);
        // A non-empty file of three bytes. Both tests use this same content, so only the name
        // changes between the cases.
        try (FileOutputStream out = new FileOutputStream(file)) { out.write(new byte[] {1, 2, 3}); }
        return file;
    }
}
