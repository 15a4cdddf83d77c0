/*
 * Keeps the local database in step with a backup held in a Google Drive app-data area. Each public
 * sync operation publishes a status on the shared GoogleDriveStates and first makes a local backup
 * through InternalFolderBackupService. Only if that backup succeeds does it chain asynchronous
 * GoogleDriveCoreService calls, starting each step from the previous step's success callback. A
 * finished chain restarts and clears the object action logger, then stamps the backup date. In the
 * two download flows, failures go to a no-recovery listener before the local database update step
 * and to a need-recovery listener from that step on.
 */
package com.syladex.fc.data.gdrive

import U2.DateHelper
import app.util2.Logger
import U2.OperationResult

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.syladex.fc.agreements.AgreementManager
import com.syladex.fc.agreements.AgreementType
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.base.sqlite.IObjectActionLogger
import com.syladex.fc.data.gdrive.enums.BackupFileType
import com.syladex.fc.data.gdrive.enums.SynchronizationInfo
import com.syladex.fc.data.gdrive.enums.SynchronizationStatus
import com.syladex.fc.data.gdrive.listeners.OnUpdateListener
import com.syladex.fc.domain.services.GoogleDriveCoreService
import com.syladex.fc.domain.services.InternalFolderBackupService
import com.syladex.fc.domain.states.GoogleDriveStates

/**
 * Entry point for Drive sync actions; all results are delivered through the listeners passed to
 * each method rather than returned.
 */
class GoogleDriveServiceLayer(log: Logger,
                              googleDriveStates: GoogleDriveStates,
                              entireDataBase: IEntireDataBase,
                              googleDriveCoreService: GoogleDriveCoreService,
                              internalFolderBackupService: InternalFolderBackupService) {
    private val _log: Logger
    private val _googleDriveStates: GoogleDriveStates

    private val _entireDatabase: IEntireDataBase
    private val _objectActionLogger: IObjectActionLogger
    private val _internalFolderBackupService: InternalFolderBackupService
    private val _googleDriveCoreService: GoogleDriveCoreService
    private val _googleDriveDatabaseLayer: GoogleDriveDatabaseLayer

    init {
        _log = log
        _googleDriveStates = googleDriveStates
        _entireDatabase = entireDataBase
        // The action logger is fetched once from the database; every successful sync later
        // restarts and resets it.
        _objectActionLogger = entireDataBase.getObjectActionLogger()
        _internalFolderBackupService = internalFolderBackupService
        _googleDriveCoreService = googleDriveCoreService
        // The database layer is built here from the same database, so merges and replacements act
        // on the data this class backs up.
        _googleDriveDatabaseLayer = GoogleDriveDatabaseLayer(entireDataBase)
    }

    /**
     * Resets the logger's counters; callers run this right after starting the logger, so counting
     * begins from zero once a sync completes.
     */
    private fun clearActionObjectLogging() {
        _objectActionLogger.clearCounters()
    }

    /**
     * Starts the logger only when it is inactive, so an already running logger is left as it is.
     */
    private fun startActionObjectLogging() {
        if (!_objectActionLogger.isActive()) {
            _objectActionLogger.start()
        }
    }

    /**
     * Records the current time as the last backup date in the game options and marks the privacy
     * policy agreement as accepted.
     */
    private fun updateLastBackupSetting() {
        val backupDate = DateHelper.now()
        _entireDatabase.getGameOption()
            .setLastBackupDate(backupDate)
        AgreementManager.getInstance()
            .setAccepted(AgreementType.PRIVACY_POLICY, true)
    }

    /**
     * The when has no else branch and still compiles, so Success and Failure cover every
     * OperationResult; any failure simply becomes false.
     */
    private fun makeBackup(): Boolean {
        val backupResult: OperationResult = _internalFolderBackupService.backup()
        return when (backupResult) {
            is OperationResult.Success -> true
            is OperationResult.Failure -> false
        }
    }

    /**
     * Merges remote and local data in this order: local backup, download of the Drive backup,
     * merge into the database, upload of the backup file, and finally upload of the info file.
     */
    fun fullSync(onSuccessListener: OnSuccessListener<Boolean>,
                 onFailureNeedRecoveryListener: OnFailureListener,
                 onFailureNoRecoveryListener: OnFailureListener,
                 driverWrapper: AppDataGoogleDriveWrapper) {
        _googleDriveStates.getSynchronizationState().setValue(SynchronizationInfo(SynchronizationStatus.DOWNLOAD_FROM_GOOGLE_DRIVE))

        // The options object is read before the async chain starts, but its last backup date is
        // only read inside the read callback.
        val gameOption = _entireDatabase.getGameOption()
        if (makeBackup()) {
            _googleDriveCoreService.readBackupFile(driverWrapper,
                { importer ->
                    if (importer == null) {
                        // A null importer means nothing usable was read, and no local data has
                        // been touched yet, so this counts as a no-recovery failure.
                        onFailureNoRecoveryListener.onFailure(Exception("Could not read db from Google Drive"))
                    } else {
                        _googleDriveStates.getSynchronizationState().setValue(SynchronizationInfo(SynchronizationStatus.UPDATE_INFORMATION))
                        _googleDriveDatabaseLayer.updateDbAfterSync(
                            { b1: Boolean ->
                                if (b1) {
                                    _googleDriveStates.getSynchronizationState().setValue(SynchronizationInfo(SynchronizationStatus.UPLOAD_TO_GOOGLE_DRIVE))

                                    // The result of saving the backup file is ignored; reaching
                                    // this callback is enough to go on and write the info file.
                                    _googleDriveCoreService.saveBackupFile(driverWrapper,
                                        { result ->
                                            _googleDriveCoreService.saveBackupInfoFile(driverWrapper,
                                                { b12: Boolean ->
                                                    startActionObjectLogging()
                                                    // This runs after startActionObjectLogging, so the
                                                    // counters are reset even when the logger was
                                                    // already running.
                                                    clearActionObjectLogging()
                                                    updateLastBackupSetting()
                                                    // Reports the boolean produced by the info-file
                                                    // save.
                                                    onSuccessListener.onSuccess(b12)
                                                }, onFailureNeedRecoveryListener)
                                        }, onFailureNeedRecoveryListener)
                                } else {
                                    // A false result from the merge aborts before anything is
                                    // uploaded, and it goes to the need-recovery listener.
                                    onFailureNeedRecoveryListener.onFailure(Exception("Could not update database after full sync from Google Drive"))
                                }
                            },
                            gameOption.getLastBackupDate()!!,
                            importer
                        )
                    }
                },
                onFailureNoRecoveryListener,
                object : OnUpdateListener<SynchronizationInfo> {
                    // Progress reports from the read are passed straight into the shared
                    // synchronization state.
                    override fun onUpdate(res: SynchronizationInfo) {
                        _googleDriveStates.getSynchronizationState().setValue(res)
                    }
                })
        } else {
            // When the local backup fails, no Drive call is made at all.
            onFailureNoRecoveryListener.onFailure(Exception("Error while making backup"))
        }
    }

    /**
     * Replaces the Drive copy with local data: local backup, then remove the remote backup file,
     * save a new one, and save the info file. All three Drive steps share one failure listener.
     */
    fun deleteAndUploadData(onSuccessListener: OnSuccessListener<Boolean>,
                            onFailureListener: OnFailureListener,
                            driverWrapper: AppDataGoogleDriveWrapper) {

        _googleDriveStates.getSynchronizationState().setValue(SynchronizationInfo(SynchronizationStatus.UPLOAD_TO_GOOGLE_DRIVE))
        if (makeBackup()) {
            _googleDriveCoreService.removeBackupFile(driverWrapper,
                { result ->
                    _googleDriveCoreService.saveBackupFile(driverWrapper,
                        { saveSuccess ->
                            _googleDriveCoreService.saveBackupInfoFile(driverWrapper,
                                { b: Boolean ->
                                    updateLastBackupSetting()
                                    startActionObjectLogging()
                                    clearActionObjectLogging()
                                    onSuccessListener.onSuccess(b)
                                }, onFailureListener)
                        }, onFailureListener)
                }, onFailureListener)
        } else {
            onFailureListener.onFailure(Exception("Error while making backup"))
        }
    }

    /**
     * Removes the remote backup directly, with no local backup, no status update and no logger
     * reset.
     */
    fun deleteBackupFile(onSuccessListener: OnSuccessListener<Boolean>,
                         onFailureListener: OnFailureListener,
                         driverWrapper: AppDataGoogleDriveWrapper) {
        _googleDriveCoreService.removeBackupFile(driverWrapper, onSuccessListener, onFailureListener)
    }

    /**
     * Same as deleteAndUploadData but without removing the remote file first.
     */
    fun uploadData(onSuccessListener: OnSuccessListener<Boolean>,
                   onFailureListener: OnFailureListener,
                   driverWrapper: AppDataGoogleDriveWrapper) {

        _googleDriveStates.getSynchronizationState().setValue(SynchronizationInfo(SynchronizationStatus.UPLOAD_TO_GOOGLE_DRIVE))
        if (makeBackup()) {
            _googleDriveCoreService.saveBackupFile(driverWrapper,
                { saveSuccess ->
                    _googleDriveCoreService.saveBackupInfoFile(driverWrapper,
                        { b: Boolean ->
                            updateLastBackupSetting()
                            startActionObjectLogging()
                            clearActionObjectLogging()
                            // Always reports true here, whatever value the info-file save passed
                            // in.
                            onSuccessListener.onSuccess(true)
                        }, onFailureListener)
                }, onFailureListener)
        } else {
            onFailureListener.onFailure(Exception("Error while making backup"))
        }
    }

    /**
     * Overwrites local data with the Drive copy instead of merging it. Unlike fullSync, the local
     * backup runs before the DOWNLOAD status is set, and only the info file is uploaded
     * afterwards.
     */
    fun downloadAndUpdate(onSuccessListener: OnSuccessListener<Boolean>,
                          onFailureNeedRecoveryListener: OnFailureListener,
                          onFailureNoRecoveryListener: OnFailureListener,
                          driverWrapper: AppDataGoogleDriveWrapper) {
        if (makeBackup()) {
            _googleDriveStates.getSynchronizationState().setValue(SynchronizationInfo(SynchronizationStatus.DOWNLOAD_FROM_GOOGLE_DRIVE))

            _googleDriveCoreService.readBackupFile(driverWrapper,
                { importer ->
                    if (importer == null) {
                        onFailureNoRecoveryListener.onFailure(Exception("Cannot read db from google drive"))
                    } else {
                        _googleDriveStates.getSynchronizationState().setValue(SynchronizationInfo(SynchronizationStatus.UPDATE_INFORMATION))
                        // This call is synchronous and returns whether the local information was
                        // replaced, so no callback follows.
                        val isReplaced = _googleDriveDatabaseLayer.replaceLocalInformation(importer)
                        if (isReplaced) {
                            _googleDriveCoreService.saveBackupInfoFile(driverWrapper,
                                { result ->
                                    updateLastBackupSetting()
                                    startActionObjectLogging()
                                    clearActionObjectLogging()
                                    onSuccessListener.onSuccess(result)
                                }, onFailureNeedRecoveryListener)
                        } else {
                            // The failure falls in the part of the flow after the replace step, so
                            // it goes to the need-recovery listener.
                            onFailureNeedRecoveryListener.onFailure(Exception("Cannot update local database"))
                        }
                    }
                },
                onFailureNoRecoveryListener,
                object : OnUpdateListener<SynchronizationInfo> {
                    override fun onUpdate(res: SynchronizationInfo) {
                        _googleDriveStates.getSynchronizationState().setValue(res)
                    }
                })
        } else {
            onFailureNoRecoveryListener.onFailure(Exception("Error while making backup"))
        }
    }

    /**
     * Asks Drive for the size of the LXB backup file and forwards the size or the error to the
     * caller. It does not change the synchronization state.
     */
    fun getUsedSpace(
        onSuccessListener: OnSuccessListener<Long>,
        onFailureListener: OnFailureListener,
        driverWrapper: AppDataGoogleDriveWrapper
    ) {
        driverWrapper.getFileSizeAsync(BackupFileType.LXB.getFileName())
            .addOnSuccessListener { usedSpace -> onSuccessListener.onSuccess(usedSpace) }.addOnFailureListener { error: Exception ->
                onFailureListener.onFailure(
                    error
                )
            }
    }

    /**
     * Pure delegation; the Boolean delivered to onSuccessListener comes from
     * GoogleDriveCoreService.readBackupInfoFile.
     */
    fun readGoogleDriveInfoFile(onSuccessListener: OnSuccessListener<Boolean>,
                                onFailureListener: OnFailureListener,
                                appDataGoogleDriveWrapper: AppDataGoogleDriveWrapper) {
        _googleDriveCoreService.readBackupInfoFile(appDataGoogleDriveWrapper, onSuccessListener, onFailureListener)
    }
}
