package com.syladex.fc.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import com.syladex.core.languages.LanguageType;
import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.categories.MainScreen;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.domain.repositories.DatabaseSource;
import com.syladex.fc.presentation.features.app.MainApplication;
import com.syladex.fc.presentation.features.app_settings.activities.AppSettingsActivity;
import com.syladex.fc.presentation.features.main.screens.MainActivity;
import com.syladex.fc.services.Settle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/** Steps the transfer tests share: the device's document folder the SAF pickers hand back, answering a picker, the working database. */
final class TransferSteps {
    private TransferSteps() {}

    /** The working database the app's screens use, loaded as its source loads itself when first read. */
    static IEntireDataBase database() {
        DatabaseSource source = ((MainApplication) RuntimeEnvironment.getApplication()).getProvider().getData().getSources().getDataBaseSource();
        if (!source.isLoaded()) source.load();
        return source.getDataBase();
    }

    /** Past the intro, with the predefined English-German categories in the working database (as the first run's offer adds them). */
    static IEntireDataBase withPredefinedCategories() {
        MainScreen.pastIntro(LanguageType.ENG, LanguageType.GER);
        assertTrue(MainScreen.app().getProvider().getData().getSources().getTemplateDatabaseSource()
                .loadTemplateLibrary(database(), LanguageType.ENG, LanguageType.GER));
        return database();
    }

    static IBase category(String name) {
        for (IBase base : database().getBases()) if (name.equals(base.getName(IndexType.FIRST))) return base;
        return null;
    }

    /** Waits for the activity to start another one (the app's launchers start them for a result) and takes its intent. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        MainScreen.waitFor(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull("an activity started", next[0]);
        return next[0];
    }

    /** Answers the picker the activity launched for a result (the intent's action is checked) with the Uri the user picked. */
    static void answerPicker(Activity activity, String action, Uri picked) throws InterruptedException {
        Intent request = nextStarted(activity);
        assertEquals(action, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        MainScreen.idle();
    }

    /** Main screen: import → "from the device" → first-import instructions → the file picker, answered with the file's Uri. */
    static void pickForImport(MainActivity main, Uri file) throws InterruptedException {
        MainScreen.tap(main.findViewById(R.id.button_import_category));
        View[] options = new View[1];
        MainScreen.waitFor(() -> {
            Fragment sheet = main.getSupportFragmentManager().findFragmentByTag("ImportOptionsBottomSheet");
            options[0] = sheet == null || sheet.getView() == null ? null : sheet.getView().findViewById(R.id.linear_layout_items_container);
            return options[0] != null && ((ViewGroup) options[0]).getChildCount() > 0;
        });
        assertNotNull("import options", options[0]);
        MainScreen.tap(((ViewGroup) options[0]).getChildAt(0));
        MainScreen.tap(MainScreen.dialogWith(R.id.text_Message).findViewById(R.id.btPositive));
        answerPicker(main, Intent.ACTION_OPEN_DOCUMENT, file);
    }

    /** Presses a preference of the settings page on top, as a tap. */
    static void press(AppSettingsActivity settings, String key) throws InterruptedException {
        Fragment page = settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(String.valueOf(page), page instanceof PreferenceFragmentCompat);
        assertNotNull(key, ((PreferenceFragmentCompat) page).findPreference(key));
        ((PreferenceFragmentCompat) page).findPreference(key).performClick();
        if (settings.getSupportFragmentManager().getBackStackEntryCount() == 0)   // the main page opens the pressed page through a signal
            MainScreen.waitFor(() -> settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != page);
        settle();
    }

    /** The import screen has read its file: the view that the read fills (its category list, or a language sample spinner) has its adapter. */
    static void waitForFileRead(Activity screen, int filledViewId) {
        Settle.until(() -> screen.findViewById(filledViewId) instanceof AdapterView && ((AdapterView<?>) screen.findViewById(filledViewId)).getAdapter() != null);
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) { MainScreen.idle(); Thread.sleep(50); }
    }

    /**
     * Stands in for the device's storage documents provider (its authority) that the SAF pickers hand a folder (tree Uri) or
     * a file (document Uri) from: files of this run served by the documents protocol (tree and document Uris, children, createDocument,
     * deleteDocument; document id = the file's path). A plain provider, as Robolectric calls the pre-O query form that
     * DocumentsProvider refuses.
     */
    public static final class Folder extends ContentProvider {
        static final String AUTHORITY = "com.android.externalstorage.documents";

        /** Installs the provider over a new folder and returns the folder's tree Uri, as the picker returns it. */
        static Uri install(File dir) {
            dir.mkdirs();
            Robolectric.buildContentProvider(Folder.class).create(AUTHORITY);
            return DocumentsContract.buildTreeDocumentUri(AUTHORITY, dir.getPath());
        }

        /** The document Uri of a file, as the file picker (ACTION_OPEN_DOCUMENT) returns it; the provider must be installed. */
        static Uri document(File file) {
            return DocumentsContract.buildDocumentUri(AUTHORITY, file.getPath());
        }

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            File file = new File(DocumentsContract.getDocumentId(uri));
            if (!"children".equals(uri.getLastPathSegment())) return rows(projection, file);
            File[] files = file.listFiles();
            return rows(projection, files == null ? new File[0] : files);
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override public Bundle call(String method, String arg, Bundle extras) {
            Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
            File file = new File(DocumentsContract.getDocumentId(uri));
            Bundle out = new Bundle();
            if ("android:deleteDocument".equals(method)) file.delete();
            if (!"android:createDocument".equals(method)) return out;
            File created = new File(file, extras.getString(Document.COLUMN_DISPLAY_NAME));
            try {
                if (!created.createNewFile()) return null;
            } catch (IOException e) {
                return null;
            }
            out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(uri, created.getPath()));
            return out;
        }

        @Override public String getType(Uri uri) { return mimeType(new File(DocumentsContract.getDocumentId(uri))); }

        @Override public Uri insert(Uri uri, ContentValues values) { throw new UnsupportedOperationException(); }

        @Override public int delete(Uri uri, String selection, String[] args) { throw new UnsupportedOperationException(); }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { throw new UnsupportedOperationException(); }

        private static String mimeType(File file) {
            return file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream";
        }

        private static Cursor rows(String[] projection, File... files) {
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] {Document.COLUMN_DOCUMENT_ID,
                    Document.COLUMN_DISPLAY_NAME, Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE});
            for (File file : files) {
                cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, file.getPath()).add(Document.COLUMN_DISPLAY_NAME, file.getName())
                        .add(Document.COLUMN_MIME_TYPE, mimeType(file))
                        .add(Document.COLUMN_FLAGS, file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE
                                : Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE)
                        .add(Document.COLUMN_SIZE, file.length());
            }
            return cursor;
        }
    }
}
