/*
 * Follows the web picker's return deep link through to a stored category. pickerReturns puts a
 * file on the DriveServer, builds the ACTION_VIEW link and checks that it resolves, and
 * MainActivity is then built with that intent. For a premium user, importScreen waits for the
 * started ImportActivity intent. imported taps that screen's import button, hands its result back
 * to MainActivity, and reads the new category from a freshly loaded EntireDataBase. An uploaded
 * .xlsx must read back byte for byte, and a native sheet yields only its first tab's words.
 * Backing out must close the progress dialog without an error, and a free user's link starts
 * nothing.
 */
package com.syladex.fc.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.syladex.core.languages.LanguageType;
import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.base.sqlite.impl.EntireDataBase;
import com.syladex.fc.categories.MainScreen;
import com.syladex.fc.domain.entities.files.ImportInput;
import com.syladex.fc.domain.enums.files.FileType;
import com.syladex.fc.presentation.dialogs.progress.SyladexProgressDialog;
import com.syladex.fc.presentation.features.category_navigation.screens.CategoryNavigationActivity;
import com.syladex.fc.presentation.features.main.screens.MainActivity;
import com.syladex.fc.presentation.features.word_importing.view.ImportActivity;
import com.syladex.fc.services.DriveAccount;
import com.syladex.fc.services.Settle;
import com.syladex.fc.stubs.DriveServer;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The web picker hands the chosen Drive spreadsheet back to MainActivity through its deep link; a premium
 * user's spreadsheet is downloaded from the (stand-in) Drive server and imported as a new category; a free user's is not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DriveAccount.TokenService.class)
public class GoogleSheetImportTest {
    /**
     * Three word pairs shared by the built .xlsx and the native sheet tabs, so each import path
     * should yield three records.
     */
    private static final String[][] ROWS = {{"cat", "Katze"}, {"dog", "Hund"}, {"bird", "Vogel"}};

    /** Spinners tell their selection after layout, as on a device (as in ImportFileTest). */
    @org.junit.BeforeClass
    public static void spinnersAsOnDevice() { System.setProperty("robolectric.useRealSpinnerSelection", "true"); }

    /**
     * Clears the property so the real spinner selection does not carry over into other test
     * classes run in the same JVM.
     */
    @org.junit.AfterClass
    public static void spinnersBack() { System.clearProperty("robolectric.useRealSpinnerSelection"); }

    @Test
    public void premiumUserImportsTheSpreadsheetPickedOnDrive() throws Exception {
        try (DriveServer server = new DriveServer()) {
            byte[] sheet = xlsx();
            // The spreadsheet bytes are put at root and the returned id goes into the link, and
            // premium is set before the activity is built from it.
            Intent link = pickerReturns(server, server.put("Animals.xlsx", FileType.XLSX.getMimeType(), "root", sheet).id, FileType.XLSX);
            MainScreen.premium();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();

            Intent started = importScreen(main);
            // The input names the downloaded file's URI, and reading it must give exactly the
            // uploaded bytes.
            ImportInput.LocalFile input = started.getParcelableExtra("INPUT_DATA");
            try (InputStream in = main.getContentResolver().openInputStream(input.getFileInformation().getUri())) {
                assertArrayEquals("the spreadsheet downloaded from Drive", sheet, in.readAllBytes());
            }
            assertEquals("the sheet's three rows", 3, imported(main, started).getRecordSize());
        }
    }

    @Test
    public void premiumUserImportsANativeGoogleSheet() throws Exception {
        try (DriveServer server = new DriveServer()) {
            // LinkedHashMap keeps "words" as the first tab, and only its words are expected, not
            // those of the notes tab.
            Map<String, String[][]> tabs = new LinkedHashMap<>();
            tabs.put("words", ROWS);
            tabs.put("notes", new String[][] {{"to learn", "this week"}});
            MainActivity main = premiumMainWithSheet(server, tabs);

            Intent started = importScreen(main);
            // A native sheet is handed over as ImportInput.GoogleDrive rather than as a downloaded
            // local file.
            assertTrue("the sheet is read through the Sheets API", started.getParcelableExtra("INPUT_DATA") instanceof ImportInput.GoogleDrive);
            IBase imported = imported(main, started);
            Set<String> words = new HashSet<>();
            // Only the first side of each record is gathered, into a set, so record order does not
            // matter.
            for (int i = 0; i < imported.getRecordSize(); i++) words.add(imported.getRecord(i).getWord(IndexType.FIRST).getWord());
            assertEquals("the first tab's words", new HashSet<>(Arrays.asList("cat", "dog", "bird")), words);
        }
    }

    /** A first tab titled like a cell reference (Q1) is read whole, not as that one cell. */
    @Test
    public void aTabTitledLikeACellIsImportedWhole() throws Exception {
        try (DriveServer server = new DriveServer()) {
            // Map.of has no order, which matters only with several tabs; here there is one.
            MainActivity main = premiumMainWithSheet(server, Map.of("Q1", ROWS));

            assertEquals("the tab's three rows", 3, imported(main, importScreen(main)).getRecordSize());
        }
    }

    /** Back on the import screen of a picked Google Sheet: the main screen's progress dialog closes, and no error is shown. */
    @Test
    public void backingOutOfTheImportScreenClosesTheProgressDialog() throws Exception {
        try (DriveServer server = new DriveServer()) {
            MainActivity main = premiumMainWithSheet(server, Map.of("words", ROWS));

            Intent started = importScreen(main);
            ActivityController<ImportActivity> importing = Robolectric.buildActivity(ImportActivity.class, started).setup();
            // The back press comes only after waitForFileRead returns for the sample spinner.
            TransferSteps.waitForFileRead(importing.get(), R.id.spinner_second_language_sample);
            importing.get().getOnBackPressedDispatcher().onBackPressed();
            assertTrue("import screen closed", Settle.until(() -> importing.get().isFinishing()));
            // The backed-out screen's result is handed to the main screen before its progress
            // dialog is checked.
            shadowOf(main).receiveResult(started, shadowOf(importing.get()).getResultCode(), shadowOf(importing.get()).getResultIntent());

            assertTrue("progress dialog closed", Settle.until(() -> showing(SyladexProgressDialog.class) == null));
            Dialog shown = showing(Dialog.class);
            // Any dialog still showing fails the check, with its texts as the reported value.
            assertNull("no error shown", shown == null ? null : MainScreen.texts(shown.getWindow().getDecorView()));
        }
    }

    /** A premium user's main screen, opened by the picker's link to a native Google Sheet of these tabs (putSheet copies them, in order). */
    private static MainActivity premiumMainWithSheet(DriveServer server, Map<String, String[][]> tabs) {
        Intent link = pickerReturns(server, server.putSheet("Animals", "root", tabs).id, FileType.GOOGLE_SPREAD_SHEET);
        MainScreen.premium();
        return Robolectric.buildActivity(MainActivity.class, link).setup().get();
    }

    private static Dialog showing(Class<? extends Dialog> type) {
        // Shown dialogs stay in the shadow's list after dismissal, so isShowing filters out the
        // closed ones.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) return d;
        return null;
    }

    private static Intent importScreen(MainActivity main) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it through a
        // one-element array instead of reading it twice.
        assertTrue("import screen opened", Settle.until(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null));
        assertEquals(ImportActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Imports on the import screen as the user does; the category it opens, as stored. */
    private static IBase imported(MainActivity main, Intent started) throws Exception {
        ActivityController<ImportActivity> importing = Robolectric.buildActivity(ImportActivity.class, started).setup();
        TransferSteps.waitForFileRead(importing.get(), R.id.spinner_second_language_sample);
        MainScreen.tap(importing.get().findViewById(R.id.textview_import_button));
        assertTrue("import finished", Settle.until(() -> importing.get().isFinishing()));
        // RESULT_OK, and the first entry of the BASE_ID list, identify the new category.
        assertEquals(Activity.RESULT_OK, shadowOf(importing.get()).getResultCode());
        int id = shadowOf(importing.get()).getResultIntent().getIntegerArrayListExtra("BASE_ID").get(0);
        // Handing the result to MainActivity makes it open the category, which is then checked by
        // class and by BASE_ID.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(importing.get()).getResultIntent());

        Intent[] opened = new Intent[1];
        assertTrue("the imported category opened", Settle.until(() -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null));
        assertEquals(CategoryNavigationActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(id, opened[0].getIntExtra("BASE_ID", -1));
        // A new EntireDataBase over the same underlying database is loaded, so the category is
        // read from storage rather than from the activity's in-memory list.
        EntireDataBase stored = new EntireDataBase("stored", main.getDatabase().getDataBase());
        stored.load();
        // Matched by id; no match means the import left nothing stored.
        for (IBase base : stored.getBases()) if (base.getId() == id) return base;
        throw new AssertionError("imported category not stored");
    }

    @Test
    public void freeUserGetsNoImportFromDrive() throws Exception {
        try (DriveServer server = new DriveServer()) {
            Intent link = pickerReturns(server, server.put("Animals.xlsx", FileType.XLSX.getMimeType(), "root", xlsx()).id, FileType.XLSX);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
            // A condition that never holds keeps Settle.until waiting until it gives up, so
            // pending work can run before the check.
            Settle.until(() -> false);
            assertNull("no import started", shadowOf(main).getNextStartedActivity());
        }
    }

    /** The picker's return link, as the web picker builds it; the app resolves it to MainActivity. */
    private static Intent pickerReturns(DriveServer server, String fileId, FileType type) {
        MainScreen.pastIntro(LanguageType.ENG, LanguageType.GER);
        DriveAccount.use(server);
        // The file id, the encoded MIME type, the account email and a display name travel as query
        // parameters, and CATEGORY_BROWSABLE marks the link as one a browser may open.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("syladex_flashcards_google_import://success?id=" + fileId
                + "&mimeType=" + Uri.encode(type.getMimeType()) + "&email=" + Uri.encode(DriveAccount.EMAIL) + "&name=Animals"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // A null result from resolveActivity would mean no activity in the app takes this link's
        // scheme.
        assertNotNull("deep link reaches the app", MainScreen.app().getPackageManager().resolveActivity(link, 0));
        return link;
    }

    private static byte[] xlsx() throws Exception {
        // A one-sheet workbook of ROWS, with the word in column 0 and its translation in column 1,
        // written out to bytes for the server.
        try (XSSFWorkbook book = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            org.apache.poi.ss.usermodel.Sheet sheet = book.createSheet("words");
            for (int i = 0; i < ROWS.length; i++) {
                sheet.createRow(i).createCell(0).setCellValue(ROWS[i][0]);
                sheet.getRow(i).createCell(1).setCellValue(ROWS[i][1]);
            }
            book.write(out);
            return out.toByteArray();
        }
    }
}
