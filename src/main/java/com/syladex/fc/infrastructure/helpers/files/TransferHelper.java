/*
 * Stores and retrieves the last-used URI for each transfer mode as a preference string. A
 * TransferMode is first mapped to an OperationType, and the OperationType names the preference
 * key, so several modes share one stored path.
 */
package com.syladex.fc.infrastructure.helpers.files;

import android.net.Uri;

import com.google.common.collect.ImmutableMap;
import com.syladex.fc.infrastructure.helpers.files.enums.TransferMode;
import com.syladex.fc.infrastructure.preferences.PreferenceParams;

import java.util.Map;

public class TransferHelper {
    private final PreferenceParams _preferenceParams;

    /**
     * Export and import share one path, as do backup and restore. AutoBackup has its own operation
     * type, but that type uses the same BACKUP_RESTORE_PATH key, so setting any of these three
     * changes the other two.
     */
    private final Map<TransferMode, OperationType> mExportModeToTypeOfAction =
            ImmutableMap.of(
                    TransferMode.EXPORT, OperationType.Import,
                    TransferMode.IMPORT, OperationType.Import,
                    TransferMode.BACKUP, OperationType.BackUp,
                    TransferMode.RESTORE, OperationType.BackUp,
                    TransferMode.AUTO_BACKUP, OperationType.AutoBackup,
                    TransferMode.IMPORT_WITH_REMOTE_PATHS, OperationType.ImportWithRemote,
                    TransferMode.IMPORT_GOOGLE_SHEETS, OperationType.ImportGoogleSheets
            );

    public TransferHelper(PreferenceParams preferenceParams) {
        _preferenceParams = preferenceParams;
    }

    public enum OperationType {
        Import(PreferenceParams.Types.IMPORT_EXPORT_PATH),
        BackUp(PreferenceParams.Types.BACKUP_RESTORE_PATH),
        AutoBackup(PreferenceParams.Types.BACKUP_RESTORE_PATH),
        ImportWithRemote(PreferenceParams.Types.IMPORT_EXPORT_WITH_REMOTE_PATH),
        ImportGoogleSheets(PreferenceParams.Types.IMPORT_EXPORT_GOOGLE_SHEETS_PATH);

        private final PreferenceParams.Types mType;

        OperationType(PreferenceParams.Types type) {
            mType = type;
        }

        public static PreferenceParams.Types getPreferenceType(OperationType operationType) {
            return operationType.mType;
        }
        public PreferenceParams.Types getType() {
            return mType;
        }
    }

    /**
     * A null URI is ignored, leaving the previously saved path in place.
     */
    private void savePath(OperationType exportImport, Uri uri) {
        if (uri!=null) {
            _preferenceParams.setParam(exportImport.getType(),uri.toString());
        }
    }

    /**
     * Returns the stored URI string, or "" when nothing has been saved under that key; callers
     * must parse it back into a Uri.
     */
    public String getPath(TransferMode mode) {
        OperationType type = mExportModeToTypeOfAction.get(mode);
        return _preferenceParams.getParam(OperationType.getPreferenceType(type), "");
    }

    public void setPath(TransferMode mode, Uri uri) {
        savePath(mExportModeToTypeOfAction.get(mode),  uri);
    }
}
