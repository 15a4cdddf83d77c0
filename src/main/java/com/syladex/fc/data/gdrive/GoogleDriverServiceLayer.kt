/*
 * Backs up, restores and merges the local database against Google Drive, reporting each result
 * through the caller's callbacks. Every flow that changes data first asks the BackupMaker for a
 * local backup and stops with a failure callback if that returns false. Each remaining step is an
 * asynchronous call on GoogleDriveCoreSynchronizer (read, remove, save backup file, save info
 * file), and each next step runs only inside the previous step's success callback, so a failure
 * ends the chain. Progress goes to the shared update listener as SyncStatus values. A successful
 * flow stamps the last backup date, marks the privacy policy accepted, and starts and resets the
 * object action logger.
 */
package com.syladex.fc.data.gdrive

import app.util2.Logger
import H2.TimeProvider

import android.content.Context

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.syladex.fc.agreements.AgreementManager
import com.syladex.fc.agreements.AgreementType
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.base.sqlite.IObjectActionLogger
import com.syladex.fc.data.gdrive.enums.BackupFileType
import com.syladex.fc.data.gdrive.enums.SyncStatus
import com.syladex.fc.data.gdrive.enums.SyncUpdateInfo
import com.syladex.fc.data.gdrive.listeners.BackupMaker
import com.syladex.fc.data.gdrive.listeners.OnUpdateListener
import com.syladex.fc.data.gdrive.syncinformation.SynchronizationInformation

class GoogleDriverServiceLayer(context: Context, log: Logger,
                               private val _updateListener: OnUpdateListener<SyncUpdateInfo>,
                               private val _entireDatabase: IEntireDataBase,
                               googleSyncInformation: SynchronizationInformation,
                               private val _backupMaker: BackupMaker)
{
    private val _log: Logger = log
    /**
     * Taken once from the database at construction; the start and clear helpers below both act on
     * this one instance.
     */
    private val _objectActionLogger: IObjectActionLogger = _entireDatabase.objectActionLogger
    private val _googleSyncInformation: SynchronizationInformation = googleSyncInformation
    /**
     * Shared by the synchronizer and by getUsedSpace, which uses it for temporary files; it must
     * be initialised before the synchronizer field that receives it.
     */
    private val _googleDriveAux: GoogleDriveHelper = GoogleDriveHelper(context, _entireDatabase, _googleSyncInformation)
    private val _googleDriveSynchronizeAuxHelper: GoogleDriveCoreSynchronizer = GoogleDriveCoreSynchronizer(log, _googleDriveAux, googleSyncInformation)
    private val _googleDriveDatabaseLayer: GoogleDriveDatabaseLayer = GoogleDriveDatabaseLayer(_entireDatabase)

    private fun clearActionObjectLogging() {
        _objectActionLogger.clearCounters()
    }

    /**
     * The guard makes repeated calls harmless, so every success path can call it whether or not
     * logging already runs.
     */
    private fun startActionObjectLogging() {
        if (!_objectActionLogger.isActive) {
            _objectActionLogger.start()
        }
    }

    /**
     * fullSync reads this stored date as the bound of its merge, so each successful flow moves
     * that bound forward to the moment of this call.
     */
    private fun updateLastBackupSetting() {
        val backupDate = TimeProvider.now()
        _entireDatabase.gameOption.setLastBackupDate(backupDate)
        AgreementManager.getInstance().setAccepted(AgreementType.PRIVACY_POLICY, true)
    }

    /**
     * Replaces local data with the Drive copy. The no-recovery listener gets failures that happen
     * before the local database is touched: the backup, the read, or a null importer. The
     * need-recovery listener gets failures that happen after replaceLocalInformation has been
     * attempted.
     */
    fun downloadAndUpdate(onSuccessListener: OnSuccessListener<Boolean>,
                          onFailureNeedRecoveryListener: OnFailureListener,
                          onFailureNoRecoveryListener: OnFailureListener,
                          driverWrapper: DriveWrapper) {
        // Status is reported only after this backup succeeds; a false result ends the flow without
        // any Drive call.
        val storedDataBase = _backupMaker.makeBackup()
        if (storedDataBase) {
            _updateListener.onUpdate(SyncUpdateInfo(SyncStatus.DOWNLOAD_FROM_GOOGLE_DRIVE))
            _googleDriveSynchronizeAuxHelper.readBackupFile(driverWrapper, { importer ->
                if (importer != null) {
                    _updateListener.onUpdate(SyncUpdateInfo(SyncStatus.UPDATE_INFORMATION))
                    val success = _googleDriveDatabaseLayer.replaceLocalInformation(importer)
                    if (success) {
                        // The Boolean passed to onSuccess is the one reported by saving the info
                        // file, forwarded unchanged as it.
                        _googleDriveSynchronizeAuxHelper.saveBackupInfoFile(driverWrapper, {
                            updateLastBackupSetting()
                            startActionObjectLogging()
                            clearActionObjectLogging()
                            onSuccessListener.onSuccess(it)
                        }, onFailureNeedRecoveryListener)
                    } else {
                        onFailureNeedRecoveryListener.onFailure(Exception("Cannot update local database"))
                    }
                } else {
                    onFailureNoRecoveryListener.onFailure(Exception("Cannot read db from google drive"))
                }
            }, onFailureNoRecoveryListener, this._updateListener)
        } else {
            onFailureNoRecoveryListener.onFailure(Exception("Error while making backup"))
        }
    }

    /**
     * Removes the Drive backup, then saves a new backup file, then the info file. If a save fails
     * after the removal has succeeded, the chain stops and the Drive backup file stays removed.
     */
    fun deleteAndUploadData(onSuccessListener: OnSuccessListener<Boolean>,
                            onFailureListener: OnFailureListener,
                            driverWrapper: DriveWrapper) {
        // Unlike downloadAndUpdate, the status is sent before the local backup, so it appears even
        // when the backup fails.
        _updateListener.onUpdate(SyncUpdateInfo(SyncStatus.UPLOAD_TO_GOOGLE_DRIVE))
        val storedDataBase = _backupMaker.makeBackup()
        if (storedDataBase) {
            _googleDriveSynchronizeAuxHelper.removeBackupFile(driverWrapper, {
                _googleDriveSynchronizeAuxHelper.saveBackupFile(driverWrapper, {
                    _googleDriveSynchronizeAuxHelper.saveBackupInfoFile(driverWrapper, {
                        updateLastBackupSetting()
                        startActionObjectLogging()
                        clearActionObjectLogging()
                        onSuccessListener.onSuccess(it)
                    }, onFailureListener)
                }, onFailureListener)
            }, onFailureListener)
        } else {
            onFailureListener.onFailure(Exception("Error while making backup"))
        }
    }

    /**
     * Same chain as deleteAndUploadData but without the removal step.
     */
    fun uploadData(onSuccessListener: OnSuccessListener<Boolean>,
                   onFailureListener: OnFailureListener,
                   driverWrapper: DriveWrapper) {
        _updateListener.onUpdate(SyncUpdateInfo(SyncStatus.UPLOAD_TO_GOOGLE_DRIVE))
        val storedDataBase = _backupMaker.makeBackup()
        if (storedDataBase) {
            _googleDriveSynchronizeAuxHelper.saveBackupFile(driverWrapper, {
                _googleDriveSynchronizeAuxHelper.saveBackupInfoFile(driverWrapper, {
                    updateLastBackupSetting()
                    startActionObjectLogging()
                    clearActionObjectLogging()
                    // Always reports true here, rather than the value given by saveBackupInfoFile.
                    onSuccessListener.onSuccess(true)
                }, onFailureListener)
            }, onFailureListener)
        } else {
            onFailureListener.onFailure(Exception("Error while making backup"))
        }
    }

    /**
     * Reports the size of the Drive backup by downloading it into a temporary file and taking that
     * file's length in bytes. For example, a 2048-byte download reports 2048. The temporary file
     * is deleted on both the success path and the failure path.
     */
    fun getUsedSpace(onSuccessListener: OnSuccessListener<Long>,
                     onFailureListener: OnFailureListener,
                     driverWrapper: DriveWrapper) {
        val file = _googleDriveAux.createTmpFile("LXB", BackupFileType.LXB.extension)
        // If createTmpFile returns null, the non-null assertion throws here before either listener
        // is called.
        val ret = driverWrapper.readFileAsync(BackupFileType.LXB.fileName, file!!)
        ret.addOnSuccessListener { aBoolean ->
            val totalSize = file.length()
            file.delete()
            onSuccessListener.onSuccess(totalSize)
        }.addOnFailureListener { e ->
            file.delete()
            onFailureListener.onFailure(e)
        }
    }

    fun deleteBackupFile(onSuccessListener: OnSuccessListener<Boolean>,
                         onFailureListener: OnFailureListener,
                         driverWrapper: DriveWrapper) {
        // Plain delegation: it makes no local backup and sends no status update.
        _googleDriveSynchronizeAuxHelper.removeBackupFile(driverWrapper, onSuccessListener, onFailureListener)
    }

    /**
     * Merges the Drive copy into local data instead of replacing it, then uploads the merged
     * result. Status moves through three values: download, update information, then upload. Before
     * the merge, failures go to the no-recovery listener; from the merge onward, they go to the
     * need-recovery listener.
     */
    fun fullSync(onSuccessListener: OnSuccessListener<Boolean>,
                 onFailureNeedRecoveryListener: OnFailureListener,
                 onFailureNoRecoveryListener: OnFailureListener,
                 driverWrapper: DriveWrapper) {
        _updateListener.onUpdate(SyncUpdateInfo(SyncStatus.DOWNLOAD_FROM_GOOGLE_DRIVE))
        // The options object is fetched once here, but lastBackupDate is read from it only inside
        // the read callback, after the backup has been made.
        val gameOption = _entireDatabase.gameOption

        val storedDataBase = _backupMaker.makeBackup()
        if (storedDataBase) {
            _googleDriveSynchronizeAuxHelper.readBackupFile(driverWrapper, { importer ->
                if (importer != null) {
                    _updateListener.onUpdate(SyncUpdateInfo(SyncStatus.UPDATE_INFORMATION))
                    // The stored last backup date bounds the merge. It must be set, or the sync
                    // fails before the local database is touched.
                    val lastBackupDate = gameOption.lastBackupDate
                    if (lastBackupDate == null) {
                        onFailureNoRecoveryListener.onFailure(Exception("No last backup date stored"))
                        return@readBackupFile
                    }
                    // The success listener receives the merge result; a false result takes the
                    // need-recovery branch below.
                    _googleDriveDatabaseLayer.updateDbAfterSync(OnSuccessListener { success ->
                        if (success) {
                            _updateListener.onUpdate(SyncUpdateInfo(SyncStatus.UPLOAD_TO_GOOGLE_DRIVE))
                            _googleDriveSynchronizeAuxHelper.saveBackupFile(driverWrapper, {
                                _googleDriveSynchronizeAuxHelper.saveBackupInfoFile(driverWrapper, {
                                    // The logger is reset before the date is stamped here, the
                                    // reverse of the other flows; nothing shown makes the order
                                    // matter.
                                    startActionObjectLogging()
                                    clearActionObjectLogging()
                                    updateLastBackupSetting()
                                    onSuccessListener.onSuccess(it)
                                }, onFailureNeedRecoveryListener)
                            }, onFailureNeedRecoveryListener)
                        } else {
                            onFailureNeedRecoveryListener.onFailure(Exception("Could not update database after full sync from Google Drive"))
                        }
                    }, lastBackupDate, importer)
                } else {
                    onFailureNoRecoveryListener.onFailure(Exception("Could not read db from Google Drive"))
                }
            }, onFailureNoRecoveryListener, this._updateListener)
        } else {
            onFailureNoRecoveryListener.onFailure(Exception("Error while making backup"))
        }
    }

    /**
     * Read-only delegation with no backup and no status update.
     */
    fun readGoogleDriveInfoFile(onSuccessListener: OnSuccessListener<Boolean>,
                                onFailureListener: OnFailureListener,
                                driveWrapper: DriveWrapper) =
            _googleDriveSynchronizeAuxHelper.readBackupInfoFile(driveWrapper, onSuccessListener, onFailureListener)
}
