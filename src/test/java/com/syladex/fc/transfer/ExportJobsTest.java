/*
 * Exports the predefined categories from the main screen's overflow actions and checks each
 * written file against the database. mainWithAllSelected opens the main screen and selects every
 * category. export walks the dialogs and folder picker, taps a save button, and waits through
 * written for one non-empty file of the wanted extension. XLSX output is checked through the set
 * of all cell texts. LXF output and the shared stream are parsed as the protobuf DataBase and
 * compared by assertSameCategories. menuItem reaches the private overflow handler through
 * reflection and then calls idle.
 */
package com.syladex.fc.transfer;

import static com.syladex.fc.categories.MainScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ActionMode;

import androidx.fragment.app.DialogFragment;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.presentation.features.main.screens.MainActivity;
import com.syladex.fc.proto_java.SyladexProto;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Export selected categories to XLSX / LXF through the export dialog, and send them to a friend as .lxf. */
@RunWith(RobolectricTestRunner.class)
public class ExportJobsTest {

    /**
     * Every test starts from the predefined categories, which supply the counts and words the
     * assertions compare.
     */
    @Before
    public void predefinedCategories() {
        TransferSteps.withPredefinedCategories();
    }

    @Test
    public void exportsSelectedCategoriesToXlsx() throws Exception {
        MainActivity main = mainWithAllSelected();
        File file = export(main, R.id.textview_save_in_excel, "xlsx");
        // Cell texts of the first sheet go into a set, so the check ignores the row and column
        // where each word sits.
        Set<String> cells = new HashSet<>();
        try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream(file))) {
            for (Row row : book.getSheetAt(0)) for (Cell cell : row) cells.add(cell.toString());
        }
        // Both sides of every record in every category must appear among the cells.
        for (IBase base : main.getDatabase().getBases())
            for (IRecord record : base.getRecords()) {
                assertTrue(cells + " holds " + word(record, IndexType.FIRST), cells.contains(word(record, IndexType.FIRST)));
                assertTrue(cells.contains(word(record, IndexType.SECOND)));
            }
    }

    @Test
    public void exportsSelectedCategoriesToLxf() throws Exception {
        MainActivity main = mainWithAllSelected();
        File file = export(main, R.id.textview_save_in_syladex, "lxf");
        try (InputStream in = new FileInputStream(file)) {
            // The .lxf bytes are read as one protobuf DataBase message.
            assertSameCategories(main.getDatabase().getBases(), SyladexProto.DataBase.parseFrom(in));
        }
    }

    /** "Send to a friend" shares the selected categories as an .lxf file through the chooser. */
    @Test
    public void sendsSelectedCategoriesToFriendAsLxf() throws Exception {
        MainActivity main = mainWithAllSelected();
        menuItem(main, R.id.send_categories_to_friend_menu_item);
        // The chooser wraps the real send intent in EXTRA_INTENT, and the stream it carries is
        // opened through the content resolver as a receiving app would.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.getPath(), stream.getPath().endsWith(".lxf"));
        try (InputStream in = main.getContentResolver().openInputStream(stream)) {
            assertSameCategories(main.getDatabase().getBases(), SyladexProto.DataBase.parseFrom(in));
        }
    }

    private static MainActivity mainWithAllSelected() throws Exception {
        MainActivity main = start();
        // The wait needs at least one listed category, so select all has something to select.
        assertTrue("categories listed", waitFor(() -> main.getBasesAdapter() != null && main.getBasesAdapter().getCount() > 0));
        menuItem(main, R.id.menu_item_select_all);
        return main;
    }

    /** Export item → first-export instructions → SAF warning → folder picker (answered with a folder) → export dialog → save. */
    private static File export(MainActivity main, int saveButton, String extension) throws Exception {
        // A cache subfolder is installed as the tree the picker returns, and written looks only
        // there.
        File dir = new File(app().getCacheDir(), "exports");
        Uri tree = TransferSteps.Folder.install(dir);
        menuItem(main, R.id.base_export_menu_item);
        // dialogWith finds each dialog by a view it holds: the instructions by their message, the
        // warning by its picture.
        tap(dialogWith(R.id.text_Message).findViewById(R.id.btPositive));
        tap(dialogWith(R.id.imageview_picture).findViewById(R.id.btPositive));
        TransferSteps.answerPicker(main, Intent.ACTION_OPEN_DOCUMENT_TREE, tree);
        // The wait needs both the fragment and its view; the assert after it makes a timed-out
        // wait fail here instead of on a null view.
        waitFor(() -> exportDialog(main) != null && exportDialog(main).getView() != null);
        assertNotNull("export dialog", exportDialog(main));
        android.widget.TextView save = exportDialog(main).requireView().findViewById(saveButton);
        assertTrue("the save button has its word", save.getText().length() > 0);
        // The toast count taken before saving lets a higher count later mark the export's result.
        int toasts = ShadowToast.shownToastCount();
        tap(save);
        File[] file = new File[1];
        // All three conditions must hold together: the dialog dismissed, a new toast shown, and
        // exactly one non-empty file of the extension present.
        assertTrue(extension + " file written", waitFor(() -> exportDialog(main) == null && ShadowToast.shownToastCount() > toasts
                && (file[0] = written(dir, extension)) != null));
        return file[0];
    }

    /** The export runs off the main thread; once its result toast shows, the file is closed: a non-empty file is a whole one. */
    private static File written(File dir, String extension) {
        // A missing folder (null from listFiles), no match, several matches or an empty file all
        // give null, so the wait keeps polling.
        File[] files = dir.listFiles((d, name) -> name.endsWith("." + extension));
        return files != null && files.length == 1 && files[0].length() > 0 ? files[0] : null;
    }

    private static DialogFragment exportDialog(MainActivity main) {
        // The fragment is looked up by tag on each call, since it does not exist until the folder
        // is picked and is gone after save.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ExportCategoriesDialog");
    }

    /** The file holds every selected category (in the list's order) with its records. */
    private static void assertSameCategories(List<IBase> bases, SyladexProto.DataBase read) {
        // Counts must match first. Each proto base is then found among the stored categories by
        // its first language name, and compared by record count and by the first record's first
        // word.
        assertEquals(bases.size(), read.getBasesCount());
        for (SyladexProto.Base proto : read.getBasesList()) {
            IBase base = TransferSteps.category(proto.getLangNames1());
            assertNotNull(proto.getLangNames1(), base);
            assertEquals(base.getRecordSize(), proto.getRecordsCount());
            assertEquals(word(base.getRecord(0), IndexType.FIRST), proto.getRecords(0).getWords1().getWord());
        }
    }

    private static String word(IRecord record, IndexType side) {
        return record.getWord(side).getWord();
    }

    /** The handler the action mode's overflow popup calls with the chosen item. */
    private static void menuItem(MainActivity main, int itemId) throws Exception {
        // The handler is private, so it is found by its parameter types and opened by reflection.
        // Null is passed for the ActionMode argument.
        Method handler = MainActivity.class.getDeclaredMethod("handleCategoriesOverflowItemClicked", ActionMode.class, int.class);
        handler.setAccessible(true);
        handler.invoke(main, null, itemId);
        idle();
    }
}
