/*
 * Static helpers that resolve where backups live. These are the user-chosen backup URI stored
 * through TransferCommonHelper for BACKUP mode, the app's internal and external files directories,
 * and a file-system backup folder kept in the BACKUP_RESTORE_PATH preference. The URI helpers
 * catch every exception and turn it into null, false or a fallback name instead of throwing.
 * needToAskBackupPath combines the folder check with PersistedUriHelper's write-permission check.
 * The default file names take their extension from FileType.LXB.
 */
package com.syladex.fc.data.path;

import H2.a_2;

import android.net.Uri;
import android.provider.DocumentsContract;

import com.syladex.fc.data.DocumentFileHelper;
import com.syladex.fc.data.PersistedUriHelper;
import com.syladex.fc.data.TransferCommonHelper;
import com.syladex.fc.data.TransferMode;
import com.syladex.fc.main.GlobalContextProvider;
import com.syladex.fc.preferences.PreferenceParams;

import java.io.File;

public class PathHelper {
    final static String defaultFlashcardsFolder = "SyladexFlashcards";
    final static String defaultBackupFolder = "Backup";
    final static String defaultBackupFileName = "auto_backup" + "." + FileType.LXB.getFileExt();
    final static String defaultBackupFileNameBeforeSynchronization = "before_sync" + "." + FileType.LXB.getFileExt();
    /**
     * A relative path, joined to the external files directory in getExternalFlashcardsBackupPath.
     */
    final static String defaultBackupPath = defaultFlashcardsFolder + "/" + defaultBackupFolder;
    /**
     * Uses the same base name as defaultBackupFileName, but keeps the type separate instead of
     * joining the extension.
     */
    final static FileInformation defaultBackupInfo = new FileInformation("auto_backup", FileType.LXB);

    /**
     * Returns the stored URI only if isDocumentFilePathUri accepts it, a0.a_2.h on its converted
     * form gives a non-null folder, and both k() and d() are true. Otherwise, or on any exception,
     * it returns null. The parsed URI is returned, not the converted one.
     */
    public static Uri getExternalBackupPath() {
        Uri result = null;
        try {
            String strUri = TransferCommonHelper.getPath(TransferMode.BACKUP);

            Uri uri = Uri.parse(strUri);
            if (isDocumentFilePathUri(uri)) {
                a0.a_2 folder = a0.a_2.h(GlobalContextProvider.getInstance().getContext(),
                        DocumentFileHelper.INSTANCE.getDocumentFileUri(uri));
                if (folder != null) {
                    if (folder.k() && folder.d())
                        result = uri;
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public static String getDefaultAutoBackupFileName() {
        return defaultBackupFileName;
    }

    public static String getDefaultBackupFileNameBeforeSynchronization() {
        return defaultBackupFileNameBeforeSynchronization;
    }

    public static FileInformation getDefaultInfo() {
        return defaultBackupInfo;
    }

    private static File getExternalPath() {
        return GlobalContextProvider.getInstance().getContext().getExternalFilesDir(null);
    }

    public static File getInternalPath() {
        return GlobalContextProvider.getInstance().getContext().getFilesDir();
    }

    /**
     * Unlike getExternalBackupPath, this applies no folder checks; it returns the parsed stored
     * string, or null if parsing throws.
     */
    public static Uri getSavedExternalBackupPath() {
        Uri result = null;
        try {
            result = Uri.parse(TransferCommonHelper.getPath(TransferMode.BACKUP));
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * True exactly when a0.a_2.h does not throw for this URI; the value it returns is not
     * examined.
     */
    public static boolean isDocumentFilePathUri(Uri uri) {
        boolean result = false;
        try {
            a0.a_2.h(GlobalContextProvider.getInstance().getContext(), uri);
            result = true;
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Applies the same checks as getExternalBackupPath, reporting only whether they pass.
     */
    public static boolean isExternalBackupFolderValid() {
        boolean result = false;
        try {
            String strUri = TransferCommonHelper.getPath(TransferMode.BACKUP);

            Uri uri = Uri.parse(strUri);
            if (isDocumentFilePathUri(uri)) {
                a0.a_2 folder = a0.a_2.h(GlobalContextProvider.getInstance().getContext(),
                        DocumentFileHelper.INSTANCE.getDocumentFileUri(uri));
                if (folder != null) {
                    if (folder.k() && folder.d())
                        result = true;
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public static String getDocumentFileUriReadableName(Uri uri) {
        try {
            if (isDocumentFilePathUri(uri)) {
                // The document ID is taken from the converted URI, not from the one passed in.
                return DocumentsContract.getDocumentId(DocumentFileHelper.INSTANCE.getDocumentFileUri(uri));
            }
        } catch (Exception ignored) {
        }
        // Reached both when the check fails and when any step throws.
        return a_2.a.M();
    }

    public static boolean needToAskBackupPath() {
        Uri uri = getExternalBackupPath();
        // Asks when there is no usable stored folder, or when the folder lacks a persisted write
        // permission.
        return uri == null
                || !PersistedUriHelper.INSTANCE.hasUriPersistedWritePermission((uri)
        );
    }


    /**
     * Uses the saved BACKUP_RESTORE_PATH, defaulting to SyladexFlashcards/Backup under the app's
     * external files dir. The folder is created if missing. The path is saved back only if the
     * folder exists afterward, so a failed mkdirs leaves the preference unchanged.
     */
    public static File getExternalFlashcardsBackupPath()
    {
        File result = new File(getExternalPath(), defaultBackupPath);
        File selectedFolder = new File(PreferenceParams.getInstance().getParam(PreferenceParams.Types.BACKUP_RESTORE_PATH,
                result.getAbsolutePath()));

        if (!selectedFolder.exists())
            selectedFolder.mkdirs();

        if (selectedFolder.exists())
            PreferenceParams.getInstance().setParam(PreferenceParams.Types.BACKUP_RESTORE_PATH,
                    selectedFolder.getAbsolutePath());

        // Returned even when the folder still does not exist after mkdirs.
        return selectedFolder;
    }
}
