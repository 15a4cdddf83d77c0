/*
 * Moves the local database to and from a Google Drive app-data area through an
 * AppDataGoogleDriveWrapper, using temporary cache files on this side. Saving exports the database
 * or the synchronization info into a cache file, uploads it, and deletes the cache file whether
 * the upload succeeds or fails. Reading downloads into a fresh cache file, imports or loads it,
 * and then deletes it. The public methods return at once, and their results arrive later through
 * the caller's success and failure listeners. When a cache file cannot be created, the error is
 * logged and the caller's onFailure is invoked.
 */
package com.syladex.fc.domain.services

import U2.FileResult
import app.util2.Logger
import a0.FileSource

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.data.exporter.LXFExporter
import com.syladex.fc.data.gdrive.AppDataGoogleDriveWrapper
import com.syladex.fc.data.gdrive.enums.BackupFileType
import com.syladex.fc.data.gdrive.enums.SynchronizationInfo
import com.syladex.fc.data.gdrive.enums.SynchronizationStatus
import com.syladex.fc.data.gdrive.listeners.OnUpdateListener
import com.syladex.fc.data.importer.LXFImporter
import com.syladex.fc.data.interfaces.IExporter
import com.syladex.fc.data.interfaces.IImporter
import com.syladex.fc.domain.interfaces.StreamHelper
import com.syladex.fc.infrastructure.services.FileService
import com.syladex.fc.infrastructure.services.device_info.SynchronizationInfoService

import java.io.File

/**
 * The Exception objects in this class are built and passed to failure listeners or the logger, not
 * thrown.
 */
@Suppress("ThrowableNotThrown")
class GoogleDriveCoreService(
    private val _log: Logger,
    private val _entireDatabase: IEntireDataBase,
    private val _streamHelper: StreamHelper,
    private val _fileService: FileService,
    private val _synchronizationInfoService: SynchronizationInfoService,
) {
    // HELPERS
    private fun exportDbIntoFile() : File? {
        val exporter = LXFExporter(_streamHelper)
        val cacheFile = _fileService.createCacheFile("backup")
        if(cacheFile is FileResult.Success) {
            val file = cacheFile.value
            // The exporter gets both the bases list and the database object before exportDb runs.
            exporter.setBases(_entireDatabase.bases)
            exporter.setEntireDatabase(_entireDatabase)
            val result = exporter.exportDb(FileSource.fromFile(file))
            if (result != IExporter.Result.DONE) _fileService.deleteFile(file)
            return file.takeIf { result == IExporter.Result.DONE }
        }
        if(cacheFile is FileResult.Error) {
            val error = cacheFile.error
            _log.report(error)
        }
        return null
    }

    /**
     * Writes the current synchronization info into a ".inf" cache file. The file is returned only
     * when save reports true; otherwise it is deleted and null is returned. A cache-creation error
     * is logged and gives null.
     */
    private fun generateInfoFile(): File? {
        val cacheFile = _fileService.createCacheFile(
            "backup",
            ".inf",
        )
        if(cacheFile is FileResult.Success) {
            return cacheFile.value.takeIf {
                _synchronizationInfoService.save(it)
            } ?: run {
                _fileService.deleteFile(cacheFile.value)
                null
            }
        } else if(cacheFile is FileResult.Error) {
            val error = cacheFile.error
            _log.report(error)
        }
        return null
    }

    /**
     * Imports a downloaded file into the database. A null file or a file that does not exist skips
     * the import and gives null. Exceptions are logged and swallowed. Because close() runs in
     * finally, any importer returned has already been closed, and one is returned only when the
     * import finished DONE.
     */
    private fun importFile(file: File?) : LXFImporter? {
        var isChanged = false
        val importer = LXFImporter(_streamHelper, _fileService)
        try {
            file?.takeIf { it.exists() }?.let {
                importer.setEntireDatabase(_entireDatabase)
                val result = importer.importDB(FileSource.fromFile(it))
                // If importDB throws, isChanged stays false, so the method returns null.
                isChanged = (result == IImporter.Result.DONE)
            }
        } catch (e: Exception) {
            _log.log(e.message.toString(), e)
        } finally {
            importer.close()
        }
        return importer.takeIf { isChanged }
    }

    // FUNCTIONS
    fun readBackupFile(
        driveServiceHelper: AppDataGoogleDriveWrapper,
        onSuccess: OnSuccessListener<LXFImporter>,
        onFailure: OnFailureListener,
        updateListener: OnUpdateListener<SynchronizationInfo>,
    ) {
        // Downloads the LXB backup into a cache file and imports it. onSuccess receives the
        // importer, or null when the download reported false or the import did not finish DONE.
        val cacheFile = _fileService.createCacheFile(
            "LXB",
            BackupFileType.LXB.getExtension()
        )
        if(cacheFile is FileResult.Success) {
            val file = cacheFile.value
            // updateListener is told UNPACKING_DATA only after a successful download, just before
            // importFile runs.
            driveServiceHelper.readFileAsync(BackupFileType.LXB.getFileName(), file)
                .addOnSuccessListener { isSuccess: Boolean ->
                    val importer = file
                        .takeIf { isSuccess }
                        ?.apply { updateListener.onUpdate(SynchronizationInfo(SynchronizationStatus.UNPACKING_DATA)) }
                        ?.let { importFile(it) }

                    // The cache copy is removed before onSuccess is called, so listeners never see
                    // the downloaded file.
                    _fileService.deleteFile(file)
                    onSuccess.onSuccess(importer)
                }
                .addOnFailureListener { e ->
                    _fileService.deleteFile(file)
                    onFailure.onFailure(e)
                }
        }

        // A failed cache file is logged and reported to onFailure.
        if(cacheFile is FileResult.Error) {
            val error = cacheFile.error
            _log.report(error)
            onFailure.onFailure(Exception("synchronization: cache file error"))
        }
    }

    /**
     * Downloads the INFO file and loads it into the synchronization info service. Because of the
     * short-circuit &&, load is skipped when the download flag is false. onSuccess gets true only
     * when both the download and the load succeed.
     */
    fun readBackupInfoFile(
        driveServiceHelper: AppDataGoogleDriveWrapper,
        onSuccess: OnSuccessListener<Boolean>,
        onFailure: OnFailureListener,
        ) {
        val fileName = BackupFileType.INFO.getFileName()

        val cacheFile = _fileService.createCacheFile(
            "INFO",
            BackupFileType.INFO.getExtension()
        )

        if(cacheFile is FileResult.Success) {
            val file = cacheFile.value
            driveServiceHelper.readFileAsync(fileName, file)
                .addOnSuccessListener { isSuccess: Boolean ->
                    val result = isSuccess && _synchronizationInfoService.load(file)
                    _fileService.deleteFile(file)
                    onSuccess.onSuccess(result)
                }
                .addOnFailureListener { e: Exception? ->
                    _fileService.deleteFile(file)
                    onFailure.onFailure(e!!)
                }
        }
        // As with the backup file, a cache error is reported to onFailure.
        if(cacheFile is FileResult.Error) {
            val error = cacheFile.error
            _log.report(error)
            onFailure.onFailure(Exception("synchronization info file: cache file error"))
        }
    }

    /**
     * Deletes the LXB backup on Drive. The Boolean the task yields is ignored, and any successful
     * completion is reported as true.
     */
    fun removeBackupFile(
        driveServiceHelper: AppDataGoogleDriveWrapper, onSuccess: OnSuccessListener<Boolean>,
        onFailure: OnFailureListener,
        ) {
        driveServiceHelper.removeFileAsync(BackupFileType.LXB.getFileName())
            .addOnSuccessListener { _: Boolean? ->
                onSuccess.onSuccess(true)
            }
            .addOnFailureListener { e: Exception? ->
                onFailure.onFailure(e!!)
            }
    }

    /**
     * Exports the database and uploads it as the LXB backup. The exported cache file is deleted on
     * every outcome.
     */
    fun saveBackupFile(
        driveServiceHelper: AppDataGoogleDriveWrapper,
        onSuccess: OnSuccessListener<Boolean>,
        onFailure: OnFailureListener,
        ) {
        exportDbIntoFile()?.let { file ->
            if (file.length() == 0L) {
                val e = Exception("synchronization error")
                _log.log("synchronization: exported file is empty", e)
                _fileService.deleteFile(file)
                onFailure.onFailure(e)
                return
            }
            driveServiceHelper.saveFileAsync(BackupFileType.LXB.getFileName(), file)
                .addOnSuccessListener { t: Boolean? ->
                    _fileService.deleteFile(file)
                    onSuccess.onSuccess(true)
                }
                .addOnFailureListener { e: Exception ->
                    _fileService.deleteFile(file)
                    _log.log("synchronization: error upload file", e)
                    onFailure.onFailure(e)
                }
        } ?: {
            // This block runs only when exportDbIntoFile returned null. Otherwise the let branch
            // evaluates to the non-null Task or returns early. The braces build a lambda that the
            // trailing () invokes at once.
            val e = Exception("synchronization error")
            _log.log("synchronization: _googleDriveAux.exportDbIntoFile == null", e)
            onFailure.onFailure(e)
        }()
    }

    fun saveBackupInfoFile(
        driveServiceHelper: AppDataGoogleDriveWrapper,
        onSuccess: OnSuccessListener<Boolean>,
        onFailure: OnFailureListener,
        ) {
        // Uploads the generated INFO file and deletes the local copy after either outcome. A null
        // from generateInfoFile falls through to the immediately invoked lambda below.
        generateInfoFile()?.let { info ->
            driveServiceHelper.saveFileAsync(BackupFileType.INFO.getFileName(), info)
                .addOnSuccessListener { _: Boolean? ->
                    _fileService.deleteFile(info)
                    onSuccess.onSuccess(true)
                }
                .addOnFailureListener { e: Exception ->
                    _fileService.deleteFile(info)
                    _log.log("synchronization info file: saveFileAsync error", e)
                    onFailure.onFailure(e)
                }
        } ?: {
            val e = Exception("_googleDriveAux.generateInfoFile == null")
            _log.log("synchronization info file: ", e)
            onFailure.onFailure(e)
        }()
    }

}
