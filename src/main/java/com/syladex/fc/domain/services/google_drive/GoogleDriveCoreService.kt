/*
 * Moves the local database to and from Google Drive app-data storage through temporary cache
 * files. For upload, the database is exported into a cache file, or synchronization info is
 * written into an ".inf" cache file. That file is passed to
 * AppDataGoogleDriveWrapper.saveFileAsync and deleted in both the success and the failure
 * callback. For download, an empty cache file is created and filled by readFileAsync, then either
 * loaded as synchronization info or imported into an LXFImporter for the caller, and deleted
 * afterwards. Results reach callers only through the OnSuccessListener and OnFailureListener
 * passed to each public method, never as return values.
 */
package com.syladex.fc.domain.services.google_drive

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.domain.enums.google_drive.BackupFileType
import com.syladex.fc.domain.enums.google_drive.SynchronizationStatus
import com.syladex.fc.domain.interfaces.StreamHelper
import com.syladex.fc.domain.services.google_drive.listeners.OnUpdateListener
import com.syladex.fc.domain.value_objects.google_drive.SynchronizationInfo
import com.syladex.fc.infrastructure.helpers.data_transfer.exporting.IExporter
import com.syladex.fc.infrastructure.helpers.data_transfer.exporting.LXFExporter
import com.syladex.fc.infrastructure.helpers.data_transfer.importing.IImporter
import com.syladex.fc.infrastructure.helpers.data_transfer.importing.LXFImporter
import com.syladex.fc.infrastructure.services.FileService
import com.syladex.fc.infrastructure.services.google_drive.SynchronizationInfoService
import androidx.documentfile.provider.DocumentFile
import java.io.File
import app.util2.FailureResult
import app.util2.Logger
import app.util2.Success

/**
 * Every field is set once from the constructor and the class keeps no mutable state of its own;
 * synchronization info that is saved or loaded lives in SynchronizationInfoService.
 */
class GoogleDriveCoreService(
    log: Logger,
    entireDatabase: IEntireDataBase,
    streamHelper: StreamHelper,
    fileService: FileService,
    synchronizationInfoService: SynchronizationInfoService
) {
    private val _log: Logger = log
    private val _entireDatabase: IEntireDataBase = entireDatabase
    private val _streamHelper: StreamHelper = streamHelper
    private val _fileService: FileService = fileService
    private val _synchronizationInfoService: SynchronizationInfoService = synchronizationInfoService

    /**
     * Returns the cache file only when LXFExporter reports DONE. Any other result deletes the
     * partly written file and returns null, and a failure to create the cache file is logged and
     * also returns null.
     */
    private fun exportDbIntoFile(): File? {
        val lxfExporter = LXFExporter(_streamHelper)
        var result: File? = null
        when (val fileOrException = _fileService.createCacheFile("backup")) {
            is Success -> {
                val ltdBackupFile = fileOrException.value as File
                // Both the base list and the whole database are set on the exporter before
                // exportDb writes into the cache file through a DocumentFile wrapper.
                lxfExporter.setBases(_entireDatabase.bases)
                lxfExporter.setEntireDatabase(_entireDatabase)
                if (lxfExporter.exportDb(DocumentFile.fromFile(ltdBackupFile)) == IExporter.Result.DONE) {
                    result = ltdBackupFile
                } else {
                    _fileService.deleteFile(ltdBackupFile)
                }
            }
            is FailureResult -> {
                _log.error(fileOrException.error)
            }
        }

        return result
    }

    /**
     * Same shape as exportDbIntoFile, except that SynchronizationInfoService.save writes the
     * content; a false result from save deletes the file and returns null.
     */
    private fun generateInfoFile(): File? {
        var result: File? = null
        val fileOrException = _fileService.createCacheFile("backup", ".inf")
        if (fileOrException is Success) {
            val ltdBackupFile = fileOrException.value as File
            val generated = _synchronizationInfoService.save(ltdBackupFile)
            if (generated) {
                result = ltdBackupFile
            } else {
                _fileService.deleteFile(ltdBackupFile)
            }
        }

        // The outcomes are checked with two separate ifs, so a value that is neither Success nor
        // FailureResult returns null without a log entry.
        if (fileOrException is FailureResult) {
            _log.error(fileOrException.error)
        }
        return result
    }

    // The importer is closed before it is handed out; callers only read the imported data from it.
    private fun importFile(ltdBackupFile: File?): LXFImporter? {
        // The importer is created outside the try so that finally closes it on every path: a
        // missing file, a result other than DONE, an exception, or success.
        val importer = LXFImporter(_streamHelper, _fileService)
        try {
            // A null or missing file skips the import and falls through to return null.
            if (ltdBackupFile != null && ltdBackupFile.exists()) {
                importer.setEntireDatabase(_entireDatabase)
                return if (importer.importDB(DocumentFile.fromFile(ltdBackupFile)) == IImporter.Result.DONE) {
                    importer
                } else null
            }
        } catch (e: Exception) {
            // The exception is logged and not rethrown, so callers only see a null result.
            _log.error(e.message.toString(), e)
        } finally {
            importer.close()
        }
        return null
    }

    /**
     * Every path reaches exactly one listener. A null export, an empty export or a failed upload
     * calls onFailure, and a finished upload under the LXB name calls onSuccess with true.
     */
    fun saveBackupFile(
        driveServiceHelper: AppDataGoogleDriveWrapper,
        onSuccess: OnSuccessListener<Boolean>,
        onFailure: OnFailureListener
    ) {
        val ltdBackupFile = exportDbIntoFile()
        if (ltdBackupFile != null) {
            // A zero-length export counts as a failure even though the exporter reported DONE, so
            // an empty file is never uploaded.
            if (ltdBackupFile.length() == 0L) {
                val exception = Exception("synchronization error")
                _log.error("synchronization: exported file is empty", exception)
                _fileService.deleteFile(ltdBackupFile)
                onFailure.onFailure(exception)
                return
            }

            // The cache file is deleted in both callbacks, so it does not outlive the upload
            // whether it succeeds or fails.
            driveServiceHelper.saveFileAsync(BackupFileType.LXB.fileName, ltdBackupFile)
                .addOnFailureListener { exception ->
                    _fileService.deleteFile(ltdBackupFile)
                    _log.error("synchronization: error upload file", exception)
                    onFailure.onFailure(exception)
                }
                .addOnSuccessListener {
                    _fileService.deleteFile(ltdBackupFile)
                    onSuccess.onSuccess(true)
                }
        } else {
            val exception = Exception("synchronization error")
            _log.error("synchronization: _googleDriveAux.exportDbIntoFile == null", exception)
            onFailure.onFailure(exception)
        }
    }

    /**
     * Follows the same flow as saveBackupFile, but uploads the info file under the INFO name and
     * has no empty-file check.
     */
    fun saveBackupInfoFile(
        driveServiceHelper: AppDataGoogleDriveWrapper,
        onSuccess: OnSuccessListener<Boolean>,
        onFailure: OnFailureListener,
    ) {
        val ltdBackupFile = generateInfoFile()
        if (ltdBackupFile != null) {
            driveServiceHelper.saveFileAsync(
                BackupFileType.INFO.fileName,
                ltdBackupFile
            )
                .addOnFailureListener { exception ->
                    _fileService.deleteFile(ltdBackupFile)
                    _log.error("synchronization info file: saveFileAsync error", exception)
                    onFailure.onFailure(exception)
                }
                .addOnSuccessListener {
                    _fileService.deleteFile(ltdBackupFile)
                    onSuccess.onSuccess(true)
                }
        } else {
            val exception = Exception("_googleDriveAux.generateInfoFile == null")
            _log.error("synchronization info file: ", exception)
            onFailure.onFailure(exception)
        }
    }

    /**
     * onSuccess receives true only when the download reported true and
     * SynchronizationInfoService.load then succeeded. A download that reports false gives false
     * rather than a failure, and onFailure is kept for task errors and cache-file errors.
     */
    fun readBackupInfoFile(
        driveServiceHelper: AppDataGoogleDriveWrapper,
        onSuccess: OnSuccessListener<Boolean>,
        onFailure: OnFailureListener,
    ) {
        val fileName = BackupFileType.INFO.fileName
        val fileOrException = _fileService.createCacheFile("INFO", BackupFileType.INFO.extension)
        if (fileOrException is Success) {
            val infoFile = fileOrException.value as File
            driveServiceHelper.readFileAsync(fileName, infoFile)
                .addOnFailureListener { exception ->
                    _fileService.deleteFile(infoFile)
                    onFailure.onFailure(exception)
                }
                .addOnSuccessListener { downloaded ->
                    // The info file is loaded only when the download succeeded
                    val loaded = downloaded && _synchronizationInfoService.load(infoFile)
                    // The file is deleted only after load has read it.
                    _fileService.deleteFile(infoFile)
                    onSuccess.onSuccess(loaded)
                }
        }

        // When the cache file cannot be created, a log entry is written and the failure listener is
        // invoked.
        if (fileOrException is FailureResult) {
            _log.error(fileOrException.error)
            onFailure.onFailure(Exception("synchronization info file: cache file error"))
        }
    }

    /**
     * onSuccess receives the importer, or null when the download reported false or importFile
     * failed. Callers must therefore treat a null importer as a failed restore, even though it
     * arrives through onSuccess.
     */
    fun readBackupFile(
        driveServiceHelper: AppDataGoogleDriveWrapper,
        onSuccess: OnSuccessListener<LXFImporter?>,
        onFailure: OnFailureListener,
        updateListener: OnUpdateListener<SynchronizationInfo>
    ) {
        val fileOrException = _fileService.createCacheFile("LXB", BackupFileType.LXB.extension)
        if (fileOrException is Success) {
            val ltdBackupFile = fileOrException.value as File
            driveServiceHelper.readFileAsync(
                BackupFileType.LXB.fileName,
                ltdBackupFile
            )
                .addOnFailureListener { exception ->
                    _fileService.deleteFile(ltdBackupFile)
                    onFailure.onFailure(exception)
                }
                .addOnSuccessListener { downloaded ->
                    val importer = if (downloaded) {
                        // The UNPACKING_DATA update is sent only after a successful download and
                        // before the import starts.
                        updateListener.onUpdate(SynchronizationInfo(SynchronizationStatus.UNPACKING_DATA))
                        importFile(ltdBackupFile)
                    } else null
                    // The file is deleted after importFile returns, because importDB reads it
                    // through the DocumentFile.
                    _fileService.deleteFile(ltdBackupFile)
                    onSuccess.onSuccess(importer)
                }
        }

        if (fileOrException is FailureResult) {
            _log.error(fileOrException.error)
            onFailure.onFailure(Exception("synchronization: cache file error"))
        }
    }

    /**
     * Only the LXB file is removed; the INFO file stays on Drive. Success reports true without
     * looking at the value of the removal task.
     */
    fun removeBackupFile(
        driveServiceHelper: AppDataGoogleDriveWrapper,
        onSuccess: OnSuccessListener<Boolean>,
        onFailure: OnFailureListener
    ) {
        driveServiceHelper.removeFileAsync(BackupFileType.LXB.fileName)
            .addOnFailureListener { exception ->
                onFailure.onFailure(exception)
            }
            .addOnSuccessListener {
                onSuccess.onSuccess(true)
            }
    }
}
