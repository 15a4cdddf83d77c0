/*
 * Hosts a file import screen that returns the ids of imported items, or an error message, to the
 * activity that launched it. The launching intent supplies a file name, a whole-database flag and
 * file information. Once the database is ready, it creates the import data source and adds a CSV
 * or spreadsheet fragment chosen by file type. The menu's import item tells that fragment to
 * start. The fragment then reports back through onImported or onError, and each of those sets the
 * activity result and finishes.
 */
package com.syladex.fc.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syladex.fc.R;
import com.syladex.fc.fragments.ImportFragment;
import com.syladex.fc.fragments.CsvImportFragment;
import com.syladex.fc.fragments.SpreadsheetImportFragment;

import core.base.data.db.model.ImportedItem;
import core.base.data.files.ContentUriChecker;
import core.base.data.files.FileInformation;
import core.base.data.files.FileType;
import core.base.data.files.FileTypeChecker;
import core.base.data.files.ImportDataSource;
import core.base.data.tasks.LoadingTask;
import app.util2.Logger;
import core.base.util.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class BaseImport extends BaseActivity implements ImportCallbacks {

    /**
     * Keys for the extras put on the result intent; values are stored under name().
     */
    public enum ResultExtra {
        BASE_ID,
        ERROR_MESSAGE;

    }

    /**
     * Keys shared by the launching intent and the fragment arguments bundle.
     */
    public enum ImportExtra {
        FILENAME,
        WHOLE_DB_IMPORT,
        FILE_INFORMATION;

    }

    /**
     * The same tag is used when adding the fragment and when finding it again in
     * startFragmentImport.
     */
    private final String fragmentTag = "IMPORT_FRAGMENT";
    /**
     * Stays null until onAfterDatabaseCreation runs, so getImportSource returns null before then.
     */
    private ImportDataSource importSource = null;

    @Override
    public ImportDataSource getImportSource() {
        return importSource;
    }

    private String fileName = null;
    private boolean wholeDbImport = false;
    private FileInformation fileInformation = null;

    private Fragment importFragment = null;

    // whether the import runs behind a progress dialog
    private boolean useProgressDialog = true;

    /**
     * Does nothing if no fragment was added, for example when the file type was rejected. A
     * fragment of the wrong type raises a ClassCastException with a clearer message.
     */
    private void startFragmentImport() {
        Fragment frag = this.getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (frag != null) {
            try {
                ImportFragment importFrag = (ImportFragment) frag;
                runWithProgress(() -> {
                    importFrag.startImport();
                });
            } catch (ClassCastException e) {
                throw new ClassCastException(this.toString() + " must implement IImportFragment");
            }
        }
    }

    /**
     * Returns false after onError has already finished the activity, so onCreate can stop. Keys
     * missing from a non-null bundle leave fileName and fileInformation null and wholeDbImport
     * false.
     */
    private boolean readIntentExtras() {
        // fetch data from the intent
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            onError(resourceHelper.getString(R.string.dialog_error_text));
            Logger2.error("Error Import Base: BaseImport Bundle is empty");
            return false;
        } else {
            fileName = bundle.getString(ImportExtra.FILENAME.name());
            wholeDbImport = bundle.getBoolean(ImportExtra.WHOLE_DB_IMPORT.name(), false);
            // An enum's default toString() equals name(), so this key matches the one written with
            // toString().
            fileInformation = bundle.getParcelable(ImportExtra.FILE_INFORMATION.toString());
        }
        return true;
    }

    /**
     * With the flag set, the task runs inside a LoadingTask that shows the loading message.
     * onLoaded is empty, so the result only arrives through onImported or onError. Without the
     * flag, the task runs directly on the calling thread, which is the UI thread when started from
     * the menu.
     */
    private void runWithProgress(Runnable task) {
        if (useProgressDialog) {
            LoadingTask loadingTask = new LoadingTask(new LoadingTask.LoadingCallback() {

                @Override
                public void doInBackground() {
                    task.run();
                }

                @Override
                public void onLoaded(Boolean param) {

                }
            }, this, resourceHelper, R.string.progressdialog_loading_data);
            loadingTask.execute();
        } else {
            task.run();
        }
    }

    /**
     * A null list is ignored and the activity stays open. Otherwise the ids are copied in list
     * order, so items with ids 4 and 9 produce [4, 9]. An empty list still finishes with RESULT_OK
     * and an empty id list.
     */
    @Override
    public void onImported(List<ImportedItem> items) {
        if (items != null) {
            Intent intent = new Intent(this, BaseImport.class);
            ArrayList<Integer> l = new ArrayList<>();
            for (ImportedItem c: items) {
                l.add(c.getId());
            }
            intent.putIntegerArrayListExtra(ResultExtra.BASE_ID.name(), l);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onError(String errorMessage) {
        // The message travels back with RESULT_CANCELED, so the caller can tell a failure from a
        // successful import.
        Intent intent = new Intent(this, BaseImport.class);
        intent.putExtra(ResultExtra.ERROR_MESSAGE.name(), errorMessage);
        setResult(RESULT_CANCELED, intent);
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_import_csv);
        setToolbarTitle(R.string.action_caption_import_title);
        // onError has already called finish, so no title or fragment is set up.
        if (!readIntentExtras()) {
            return;
        }
        // The title depends on the flag: restore for a whole-database import, import otherwise.
        setTitle("\t" + (wholeDbImport ? resourceHelper.getString(R.string.action_caption_restore_title) : resourceHelper.getString(R.string.action_caption_import_title)));
        loadImportFragment();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Инфлейт меню; это добавляет элементы на экран действий, если это так
        // присутствует.
        getMenuInflater().inflate(R.menu.import_base_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the import item and Up are handled here; every other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.import_base_menu_item:
                startFragmentImport();
                return true;
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                Logger2.info("Navigate Up");
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public ResourceHelper getMessageHost() {
        return resourceHelper;
    }

    @Override
    protected void onAfterDatabaseCreation() {
        super.onAfterDatabaseCreation();
        // The data source is created before the fragment is added, so the fragment can reach it
        // through getImportSource.
        importSource = createImportDataSource();
        Bundle arguments = new Bundle();
        arguments.putString(ImportExtra.FILENAME.toString(), fileName);
        arguments.putBoolean(ImportExtra.WHOLE_DB_IMPORT.toString(), wholeDbImport);
        arguments.putParcelable(ImportExtra.FILE_INFORMATION.toString(), fileInformation);
        FragmentManager fM = getSupportFragmentManager();
        FragmentTransaction fragT
                = fM.beginTransaction();

        // Cleared so that any path that does not pick a fragment below falls through to the error
        // branch.
        importFragment = null;
        Uri currenUri = fileInformation.getUri();
        // The URI must pass at least one of the two checks, or no fragment is chosen.
        if (FileTypeChecker.Companion.isSupported(currenUri, this) || ContentUriChecker.Companion.isSupported(currenUri, this)) {
            FileType type = fileInformation.getType();
            // LXF and LXB files use the CSV fragment behind a progress dialog. XLS, XLSX and
            // Google spreadsheet sources use the spreadsheet fragment and run without one.
            if (type.equals(FileType.LXF) || type.equals(FileType.LXB)) {
                importFragment = new CsvImportFragment();
                useProgressDialog = true;
            } else if (type.equals(FileType.XLS) || type.equals(FileType.XLSX)) {
                importFragment = new SpreadsheetImportFragment();
                useProgressDialog = false;
            } else if (type.equals(FileType.GOOGLE_SPREAD_SHEET)) {
                importFragment = new SpreadsheetImportFragment();
                useProgressDialog = false;
            }
        }
        // Any other type, or an unsupported URI, reaches onError and the activity closes with
        // RESULT_CANCELED.
        if (importFragment != null) {
            importFragment.setArguments(arguments);
            fragT.add(R.id.import_fragment_container, importFragment, fragmentTag);
            fragT.commit();
        } else {
            onError("BaseImport::onAfterDatabaseCreation. Please contact developers and ask for fixing this error!");
        }
    }
}
