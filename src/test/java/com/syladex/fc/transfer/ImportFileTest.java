package com.syladex.fc.transfer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.syladex.core.languages.LanguageType;
import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.categories.MainScreen;
import com.syladex.fc.domain.entities.files.ImportInput;
import com.syladex.fc.infrastructure.helpers.files.value_objects.FileInformation;
import com.syladex.fc.presentation.features.main.screens.MainActivity;
import com.syladex.fc.presentation.features.word_importing.view.ImportActivity;
import com.syladex.fc.proto_java.SyladexProto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CSV, XLSX and XLS files made here are each opened in the import screen (as the file picker hands it over) and imported; an LXF file picked from the main screen. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text measured as on a device
public class ImportFileTest {

    /** Spinners tell their selection after layout, as on a device (Robolectric tells it at once unless asked). */
    @org.junit.BeforeClass
    public static void spinnersAsOnDevice() { System.setProperty("robolectric.useRealSpinnerSelection", "true"); }

    /**
     * Clears the property once the class is done, so test classes that run later in the same JVM
     * get Robolectric's default spinner behaviour.
     */
    @org.junit.AfterClass
    public static void spinnersBack() { System.clearProperty("robolectric.useRealSpinnerSelection"); }

    @Test
    public void importsCsvFileIntoNewCategory() throws Exception {
        // Another test writes a file of the same name; FileOutputStream truncates it, so each test
        // starts from its own content.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "animals.csv");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Three rows of two cells split by semicolons, so the import should find one
            // first-language and one second-language column.
            out.write("cat;Katze\ndog;Hund\nbird;Vogel\n".getBytes(StandardCharsets.UTF_8));
        }
        assertImported(file, com.syladex.fc.domain.enums.files.FileType.CSV);
    }

    @Test
    public void importsXlsxAndXlsFilesIntoNewCategories() throws Exception {
        // Both workbook kinds go through the same helper through POI's common Workbook interface;
        // only the file name and expected FileType differ.
        assertImported(workbook(new org.apache.poi.xssf.usermodel.XSSFWorkbook(), "animals.xlsx"),
                com.syladex.fc.domain.enums.files.FileType.XLSX);
        assertImported(workbook(new org.apache.poi.hssf.usermodel.HSSFWorkbook(), "animals.xls"),
                com.syladex.fc.domain.enums.files.FileType.XLS);
    }

    /** A blank row in the middle of an .xlsx: the widest row, below it, keeps its third cell, which the column choosers offer. */
    @Test
    public void xlsxWithBlankRowKeepsCellsOfWidestLastRow() throws Exception {
        org.apache.poi.xssf.usermodel.XSSFWorkbook book = new org.apache.poi.xssf.usermodel.XSSFWorkbook();
        org.apache.poi.ss.usermodel.Sheet sheet = book.createSheet("words");
        // The null entry leaves index 2 empty, so the sheet holds rows 0, 1 and 3, and the last
        // row, with three cells, is the widest.
        String[][] rows = {{"cat", "Katze"}, {"dog", "Hund"}, null, {"bird", "Vogel", "Der Vogel singt."}};
        for (int i = 0; i < rows.length; i++) {
            // Skipping createRow leaves no row object at all, which is different from a row whose
            // cells are empty.
            if (rows[i] == null) continue; // the blank row: absent from the sheet, as Excel saves it
            org.apache.poi.ss.usermodel.Row row = sheet.createRow(i);
            for (int c = 0; c < rows[i].length; c++) row.createCell(c).setCellValue(rows[i][c]);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "birds.xlsx");
        try (FileOutputStream out = new FileOutputStream(file)) { book.write(out); }
        book.close();
        ImportActivity screen = importScreen(file, com.syladex.fc.domain.enums.files.FileType.XLSX).get();
        android.widget.Adapter columns = ((android.widget.Spinner) screen.findViewById(R.id.spinner_second_language_sample)).getAdapter();
        // The last entry of the second-language chooser must be the third cell of row 3, so cells
        // beyond the second column survive the gap.
        assertEquals("Der Vogel singt.", columns.getItem(columns.getCount() - 1).toString());
    }

    /** A CSV with a top header (#) over two sub-headers of the same level (**): both sub-categories are stored side by side under it. */
    @Test
    public void csvSubHeadersOfOneLevelUnderATopHeaderAreSiblings() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "animals.csv");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Line by line: a "#" header pair, a "**" header pair with one word, and a second "**"
            // pair with one word; both "**" pairs are at the same level.
            out.write("#Animals;#Tiere\n**Pets;**Haustiere\ncat;Katze\n**Farm;**Bauernhof\ncow;Kuh\n".getBytes(StandardCharsets.UTF_8));
        }
        ImportActivity screen = importScreen(file, com.syladex.fc.domain.enums.files.FileType.CSV).get();
        // Lets a second of main-looper time pass so layout runs before the button is looked for.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue("import button", click(screen.findViewById(R.id.textview_import_button)));
        assertTrue("import screen closed", MainScreen.waitFor(screen::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The first id in BASE_ID is taken as the top category, Animals.
        int id = shadowOf(screen).getResultIntent().getIntegerArrayListExtra("BASE_ID").get(0);

        // A fresh EntireDataBase over the screen's underlying database, loaded from scratch, so
        // the checks see what was written, not objects still held by the screen.
        com.syladex.fc.base.sqlite.impl.EntireDataBase stored =
                new com.syladex.fc.base.sqlite.impl.EntireDataBase("stored", screen.getDatabase().getDataBase());
        stored.load();
        com.syladex.fc.base.sqlite.IBase animals = null;
        // There is no break, so if several bases shared the id the last one would win.
        for (com.syladex.fc.base.sqlite.IBase base : stored.getBases()) if (base.getId() == id) animals = base;
        assertNotNull("Animals stored", animals);
        assertEquals("Animals", animals.getName(IndexType.FIRST));
        java.util.List<String> subs = new ArrayList<>();
        for (com.syladex.fc.base.sqlite.IBase sub : animals.getSubCategories()) subs.add(sub.getName(IndexType.FIRST));
        // Order matters: Pets comes before Farm as in the file, and both are direct children of
        // Animals rather than Farm nested under Pets.
        assertEquals(java.util.Arrays.asList("Pets", "Farm"), subs);
    }

    /**
     * From the main screen: import → from the device → the picked .lxf (made with the app's own proto classes, as LXFExporter
     * writes it) opens the import screen; importing it stores its category and words.
     */
    @Test
    public void importsLxfFilePickedFromMainScreen() throws Exception {
        SyladexProto.Base.Builder fruit = SyladexProto.Base.newBuilder()
                .setUuid(UUID.randomUUID().toString()).setLangNames1("Fruit").setLangNames2("Obst")
                .setLangIds1(LanguageType.ENG.getId()).setLangIds2(LanguageType.GER.getId());
        // Two records, apple/Apfel then pear/Birne, each with its own random UUIDs for record and
        // words.
        for (String[] pair : new String[][] {{"apple", "Apfel"}, {"pear", "Birne"}})
            fruit.addRecords(SyladexProto.Record.newBuilder().setUuid(UUID.randomUUID().toString())
                    .setWords1(SyladexProto.Word.newBuilder().setUuid(UUID.randomUUID().toString()).setWord(pair[0]))
                    .setWords2(SyladexProto.Word.newBuilder().setUuid(UUID.randomUUID().toString()).setWord(pair[1])));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fruit.lxf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            SyladexProto.DataBase.newBuilder().setVersion(15).addBases(fruit).build().writeTo(out);
        }
        // Order matters: the intro is passed and the documents provider installed before the main
        // screen starts, so the picked document Uri can be opened when the import screen reads it.
        MainScreen.pastIntro(LanguageType.ENG, LanguageType.GER);
        TransferSteps.Folder.install(file.getParentFile());
        MainActivity main = MainScreen.start();
        TransferSteps.pickForImport(main, TransferSteps.Folder.document(file));

        Intent importing = TransferSteps.nextStarted(main);
        // Robolectric only records activities that are started, so the import screen is built by
        // hand from the intent the main screen issued.
        ImportActivity screen = Robolectric.buildActivity(ImportActivity.class, importing).setup().get();
        TransferSteps.waitForFileRead(screen, R.id.categories_list_id);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // A height above zero shows the category list was laid out after the looper ran.
        assertTrue("the file's categories listed", screen.findViewById(R.id.categories_list_id).getHeight() > 0);
        assertTrue("the counts say what they count", MainScreen.texts((android.view.View) screen.findViewById(R.id.textview_categories_number_value).getParent())
                .contains(screen.getString(R.string.import_categories_and_words)));
        assertTrue("import button", click(screen.findViewById(R.id.textview_import_button)));
        assertTrue("import screen closed", MainScreen.waitFor(screen::isFinishing));
        // Feeding the result back with the same intent lets the main screen handle it as its own
        // activity result.
        shadowOf(main).receiveResult(importing, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue("Fruit listed", MainScreen.waitFor(() -> MainScreen.findCategory(main, "Fruit") != null));
        assertEquals(2, MainScreen.findCategory(main, "Fruit").getRecordSize());
        // Index 1 is the second record, pear, so records keep file order and the second-language
        // word is Birne.
        assertEquals("Birne", MainScreen.findCategory(main, "Fruit").getRecord(1).getWord(IndexType.SECOND).getWord());
    }

    /**
     * Writes three rows of two cells (cat/Katze, dog/Hund, bird/Vogel) to a sheet, saves the
     * workbook under the given name in the cache folder and closes it.
     */
    private static File workbook(org.apache.poi.ss.usermodel.Workbook book, String name) throws Exception {
        org.apache.poi.ss.usermodel.Sheet sheet = book.createSheet("words");
        String[][] rows = {{"cat", "Katze"}, {"dog", "Hund"}, {"bird", "Vogel"}};
        for (int i = 0; i < rows.length; i++) {
            org.apache.poi.ss.usermodel.Row row = sheet.createRow(i);
            row.createCell(0).setCellValue(rows[i][0]);
            row.createCell(1).setCellValue(rows[i][1]);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) { book.write(out); }
        book.close();
        return file;
    }

    /** The import screen opened on the local file, as the file picker hands it over, once it has read the file. */
    private static ActivityController<ImportActivity> importScreen(File file, com.syladex.fc.domain.enums.files.FileType type) {
        // Wraps a file Uri of the local file as LOCAL storage; the screen reads the file through
        // this Uri.
        FileInformation info = new FileInformation(Uri.fromFile(file), file.getName(), type, false,
                com.syladex.fc.infrastructure.helpers.files.enums.CloudProvider.LOCAL, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImportActivity.class)
                .putExtra("IMPORT_MODE", ImportActivity.IMPORT_MODE.LOCAL_FILE.getId())
                .putExtra("INPUT_DATA", new ImportInput.LocalFile(info, false));
        // setup() takes the screen through create, start, resume and visible before the wait for
        // the file read.
        ActivityController<ImportActivity> controller = Robolectric.buildActivity(ImportActivity.class, intent).setup();
        // The second-language sample spinner gets an adapter only once the file is read, so its
        // adapter marks a finished read.
        TransferSteps.waitForFileRead(controller.get(), R.id.spinner_second_language_sample);
        return controller;
    }

    private static void assertImported(File file, com.syladex.fc.domain.enums.files.FileType type) {
        ActivityController<ImportActivity> controller = importScreen(file, type);
        ImportActivity activity = controller.get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // a frame passes: layout runs
        // The help button's label must be the import format help text, which checks that the
        // button's text is set once layout runs.
        assertEquals(activity.getString(R.string.import_format_help),
                ((com.syladex.fc.presentation.controls.buttons.GeneralButton) activity.findViewById(R.id.button_faq)).getText().toString());
        assertTrue("every column chooser on screen", activity.findViewById(R.id.spinner_second_language_sample).getHeight() > 0);
        assertTrue("import button", click(activity.findViewById(R.id.textview_import_button)));
        // Up to 20 rounds of idle(), each about 300 ms of sleeping, so the import gets roughly six
        // seconds to finish the screen.
        for (int i = 0; i < 20 && !activity.isFinishing(); i++) idle();

        assertTrue(file.getName() + ": import screen closed", activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertNotNull(result);
        // String.valueOf turns a missing ERROR_MESSAGE into "null", so a failing result shows the
        // screen's error text or "null" as the message.
        assertEquals(String.valueOf(result.getStringExtra("ERROR_MESSAGE")), Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<Integer> ids = result.getIntegerArrayListExtra("BASE_ID");
        assertNotNull("new category ids", ids);
        assertFalse(ids.isEmpty());
        // Destroying the controller lets the XLSX and then the XLS call in one test each run
        // against their own screen.
        controller.destroy();
    }

    /**
     * Depth-first: the first view in the tree that has a click listener is clicked and its
     * performClick result returned; false if no view in the tree has one.
     */
    private static boolean click(android.view.View view) {
        if (view.hasOnClickListeners()) return view.performClick();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (click(group.getChildAt(i))) return true;
        }
        return false;
    }

    /**
     * Three passes of the main looper with 100 ms sleeps between them, so work posted from other
     * threads can reach the looper; an interrupt is recorded again and the passes go on.
     */
    private static void idle() {
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(100); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
    }
}
