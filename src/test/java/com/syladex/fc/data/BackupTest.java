/*
 * Checks that the app's backup service writes the whole working database to a non-empty .lxb file
 * and that LXFImporter reads that file back. The first test loads the English-German predefined
 * categories, backs up, then imports the file into an importer bound to the same database and
 * compares the category count, the first category's first-language name and its word total. The
 * second test expects a path with no file behind it to be refused as FILE_WRONG_OR_CORRUPTED.
 */
package com.syladex.fc.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.documentfile.provider.DocumentFile;

import com.syladex.core.languages.LanguageType;
import com.syladex.fc.app.providers.CleanArchitectureProvider;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.domain.services.files.InternalFolderBackupService;
import com.syladex.fc.infrastructure.helpers.data_transfer.importing.IImporter;
import com.syladex.fc.infrastructure.helpers.data_transfer.importing.LXFImporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.util2.Success;

/** A whole-database backup (.lxb, SyladexProto) written by the app's backup service and read back by its importer. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * Each call builds a new importer from the stream helper and file service the app's provider
     * hands out, and each test closes the one it made.
     */
    private static LXFImporter importer() {
        CleanArchitectureProvider provider = AppData.provider();
        return new LXFImporter(provider.getInfrastructure().getHelpers().getStreamHelper(),
                provider.getInfrastructure().getServices().getFileService());
    }

    @Test
    public void aBackupIsWrittenAndReadBack() throws Exception {
        IEntireDataBase database = AppData.database();
        // Loading the predefined pair makes sure the backup has categories, so get(0) below has a
        // category to compare.
        AppData.loadPredefined(LanguageType.ENG, LanguageType.GER);
        InternalFolderBackupService backup = AppData.provider().getDomain().getServices().getInternalFolderBackupService();

        assertTrue(backup.backup() instanceof Success);
        // The file is asked for only after backup() returned Success.
        File file = backup.getLastBackupFile();
        assertTrue(file.getName().endsWith(".lxb") && file.length() > 0);

        LXFImporter importer = importer();
        // The importer is bound to the working database before importDB is called.
        importer.setEntireDatabase(database);
        assertEquals(IImporter.Result.DONE, importer.importDB(DocumentFile.fromFile(file)));
        // Every category of the database must come back, so the two counts match.
        assertEquals(database.getBases().size(), importer.getCategories().size());
        IBase first = database.getBases().get(0);
        IBase read = importer.getCategories().get(0);
        assertEquals(first.getName(IndexType.FIRST), read.getName(IndexType.FIRST));
        assertEquals(first.getTotalWordsNumber(), read.getTotalWordsNumber());
        importer.close();
    }

    @Test
    public void aMissingBackupFileIsRefused() throws Exception {
        LXFImporter importer = importer();
        // Nothing is ever written to this path in the cache dir, so the importer has no file to
        // read.
        File missing = new File(AppData.app().getCacheDir(), "gone.lxb");
        assertEquals(IImporter.Result.FILE_WRONG_OR_CORRUPTED, importer.importDB(DocumentFile.fromFile(missing)));
        importer.close();
    }
}
