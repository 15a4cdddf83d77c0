/*
 * Moves the app's backup and its companion info file between the cache directory and Drive through
 * a DriveWrapper, and reports results through Play services success and failure listeners. For
 * reads, GoogleDriveHelper creates an empty temp file, the wrapper fills it, and the file is then
 * either imported into the database or loaded into the SynchronizationInformation. For writes, the
 * helper exports the database or the sync information to a temp file, which is uploaded under the
 * matching BackupFileType name. In each method that has a temp file, both outcome blocks delete it
 * once the wrapper's task finishes.
 */
package com.syladex.fc.data.gdrive

import app.util2.Logger
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.syladex.fc.data.gdrive.enums.BackupFileType
import com.syladex.fc.data.gdrive.enums.SyncStatus
import com.syladex.fc.data.gdrive.enums.SyncUpdateInfo
import com.syladex.fc.data.gdrive.listeners.OnUpdateListener
import com.syladex.fc.data.gdrive.syncinformation.SynchronizationInformation
import com.syladex.fc.data.importer.LXFImporter

import java.io.File

class GoogleDriveCoreSynchronizer(
    log: Logger,
    googleDriveAux: GoogleDriveHelper,
    googleSyncInformation: SynchronizationInformation
) {
    private val _log: Logger = log
    private val _googleDriveAux: GoogleDriveHelper = googleDriveAux
    private val _googleSyncInformation: SynchronizationInformation = googleSyncInformation

    /**
     * onSuccess receives the importer, or null when the wrapper's result is false or importFile
     * gives null. A null success therefore means "nothing imported", not an error; only temp-file
     * creation and the wrapper's exception reach onFailure.
     */
    fun readBackupFile(
        driveServiceHelper: DriveWrapper,
        onSuccess: OnSuccessListener<LXFImporter?>,
        onFailure: OnFailureListener,
        updateListener: OnUpdateListener<SyncUpdateInfo>
    ) {
        val type = BackupFileType.LXB
        val extension: String = type.extension
        val filename: String = type.fileName

        // If the temporary file cannot be created this returns at once, after calling onFailure.
        val backupFile: File = _googleDriveAux.createTmpFile("LXB", extension) ?: run {
            onFailure.onFailure(Exception("synchronization: cache file error"))
            return
        }
        // The block that takes an exception removes the temp file before forwarding, so a failed
        // download leaves nothing in the cache.
        val readTask =
            driveServiceHelper.readFileAsync(filename, backupFile)
                .d { exception ->
                    backupFile.delete()
                    onFailure.onFailure(exception)
                }
        readTask.f { result ->
            var importer: LXFImporter? = null
            // UNPACKING_DATA is sent only when the download reported true, just before the import
            // runs.
            if (result) {
                updateListener.onUpdate(SyncUpdateInfo(SyncStatus.UNPACKING_DATA))
                importer = _googleDriveAux.importFile(backupFile)
            }
            // Deleted after importFile returns, whether or not anything was imported.
            backupFile.delete()
            onSuccess.onSuccess(importer)
        }
    }

    /**
     * onSuccess gets false, not onFailure, when the download reports false or load rejects the
     * file. For example, a result of true with load false yields false.
     */
    fun readBackupInfoFile(
        driveServiceHelper: DriveWrapper,
        onSuccess: OnSuccessListener<Boolean>,
        onFailure: OnFailureListener
    ) {
        val type = BackupFileType.INFO
        val filename: String = type.fileName
        val extension: String = type.extension

        val backupFile: File = _googleDriveAux.createTmpFile("INFO", extension) ?: run {
            onFailure.onFailure(Exception("synchronization info file: cache file error"))
            return
        }
        val readTask =
            driveServiceHelper.readFileAsync(filename, backupFile)
                .d { exception ->
                    backupFile.delete()
                    onFailure.onFailure(exception)
                }
        readTask.f { result ->
            val res: Boolean = result && _googleSyncInformation.load(backupFile)
            backupFile.delete()
            onSuccess.onSuccess(res)
        }
    }

    /**
     * Removes only the LXB backup and leaves the INFO file in place; the remove task's result is
     * ignored and onSuccess always gets true.
     */
    fun removeBackupFile(
        driveServiceHelper: DriveWrapper,
        onSuccess: OnSuccessListener<Boolean>,
        onFailure: OnFailureListener
    ) {
        val type = BackupFileType.LXB
        val filename: String = type.fileName
        val removeTask = driveServiceHelper.removeFileAsync(filename)
            .d { exception -> onFailure.onFailure(exception) }
        removeTask.f { _ -> onSuccess.onSuccess(true) }
    }

    fun saveBackupFile(
        driveServiceHelper: DriveWrapper,
        onSuccess: OnSuccessListener<Boolean>,
        onFailure: OnFailureListener
    ) {
        val exportedFile: File = _googleDriveAux.exportDbIntoFile() ?: run {
            val exception: Exception = Exception("synchronization error")
            _log.error("synchronization: _googleDriveAux.exportDbIntoFile == null", exception)
            onFailure.onFailure(exception)
            return
        }

        // A zero-length export is reported as a failure, so an empty database file is never
        // uploaded.
        if (exportedFile.length() == 0L) {
            exportedFile.delete()
            val exception: Exception = Exception("synchronization error")
            _log.error("synchronization: exported file is empty", exception)
            onFailure.onFailure(exception)
            return
        }

        val filename: String = BackupFileType.LXB.fileName
        driveServiceHelper.saveFileAsync(filename, exportedFile)
            .d { exception ->
                exportedFile.delete()
                _log.error("synchronization: error upload file", exception)
                onFailure.onFailure(exception)
            }
            .f { _ ->
                exportedFile.delete()
                onSuccess.onSuccess(true)
            }
    }

    /**
     * Unlike saveBackupFile, there is no length check here; any file that generateInfoFile returns
     * is uploaded as is.
     */
    fun saveBackupInfoFile(
        driveServiceHelper: DriveWrapper,
        onSuccess: OnSuccessListener<Boolean>,
        onFailure: OnFailureListener
    ) {
        val exportedFile: File = _googleDriveAux.generateInfoFile() ?: run {
            val exception: Exception = Exception("_googleDriveAux.generateInfoFile == null")
            _log.error("synchronization info file: ", exception)
            onFailure.onFailure(exception)
            return
        }

        val filename: String = BackupFileType.INFO.fileName
        driveServiceHelper.saveFileAsync(filename, exportedFile)
            .d { exception ->
                exportedFile.delete()
                _log.error("synchronization info file: saveFileAsync error", exception)
                onFailure.onFailure(exception)
            }
            .f { _ ->
                exportedFile.delete()
                onSuccess.onSuccess(true)
            }
    }
}
