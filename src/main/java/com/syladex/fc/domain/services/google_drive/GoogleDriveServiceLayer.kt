/*
 * Runs Google Drive synchronization on top of GoogleDriveCoreService. Every upload or download
 * first makes a local backup through InternalFolderBackupService, publishes progress into the
 * shared synchronizationState, then chains asynchronous Drive calls through nested success
 * callbacks, so each step starts only after the previous one succeeded. Each successful chain ends
 * by recording the backup date, accepting the privacy-policy agreement, starting the object-action
 * logger if needed and clearing its counters. The download flows send failures to a no-recovery
 * listener before local data is touched, and to a need-recovery listener once the local database
 * has been written.
 */
package com.syladex.fc.domain.services.google_drive

import app.util2.FailureResult
import app.util2.Logger
import app.util2.Success
import app.util2.currentDate
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.base.sqlite.IObjectActionLogger
import com.syladex.fc.domain.enums.google_drive.BackupFileType
import com.syladex.fc.domain.enums.google_drive.SynchronizationStatus
import com.syladex.fc.domain.services.files.InternalFolderBackupService
import com.syladex.fc.domain.services.google_drive.listeners.OnUpdateListener
import com.syladex.fc.domain.states.GoogleDriveStates
import com.syladex.fc.domain.value_objects.google_drive.SynchronizationInfo
import com.syladex.fc.infrastructure.helpers.data_transfer.importing.LXFImporter
import com.syladex.fc.infrastructure.managers.agreements.AgreementManager
import com.syladex.fc.infrastructure.managers.agreements.enums.AgreementType

class GoogleDriveServiceLayer constructor(
    private val _log: Logger,
    private val _googleDriveStates: GoogleDriveStates,
    private val _agreementManager: AgreementManager,
    private val _entireDatabase: IEntireDataBase,
    private val _googleDriveCoreService: GoogleDriveCoreService,
    private val _internalFolderBackupService: InternalFolderBackupService
) {
    /**
     * Taken from the database once at construction; its counters are cleared after every
     * successful sync chain.
     */
    private val _objectActionLogger: IObjectActionLogger = _entireDatabase.objectActionLogger
    /**
     * Created here rather than injected, so it always works on the same database instance as the
     * rest of this class.
     */
    private val _googleDriveDatabaseLayer = GoogleDriveDatabaseLayer(_entireDatabase)

    // public methods
    fun getUsedSpace(
        onSuccessListener: OnSuccessListener<Long>,
        onFailureListener: OnFailureListener,
        driverWrapper: AppDataGoogleDriveWrapper
    ) {
        // Reports only the size of the LXB backup file; the listeners are adapted one-to-one, so
        // any failure of the size task reaches onFailureListener unchanged.
        driverWrapper
            .getFileSizeAsync(BackupFileType.LXB.fileName)
            .addOnSuccessListener { fileSize ->
                onSuccessListener.onSuccess(fileSize)
            }
            .addOnFailureListener {
                onFailureListener.onFailure(it)
            }
    }

    /**
     * Thin delegate; the Boolean result and any failure come straight from
     * GoogleDriveCoreService.readBackupInfoFile.
     */
    fun readGoogleDriveInfoFile(
        onSuccessListener: OnSuccessListener<Boolean>,
        onFailureListener: OnFailureListener,
        appDataGoogleDriveWrapper: AppDataGoogleDriveWrapper
    ) =
            _googleDriveCoreService.readBackupInfoFile(
                appDataGoogleDriveWrapper,
                onSuccessListener,
                onFailureListener
            )

    /**
     * Order is local backup, then backup file, then info file; the info file is written only after
     * the backup file upload succeeds, so if that first upload fails the info file is not touched.
     */
    fun uploadData(
        onSuccessListener: OnSuccessListener<Boolean>,
        onFailureListener: OnFailureListener,
        driverWrapper: AppDataGoogleDriveWrapper
    ) {
        // State is set before the local backup is attempted and is not changed again on the
        // failure path.
        _googleDriveStates.synchronizationState.value = SynchronizationInfo(SynchronizationStatus.UPLOAD_TO_GOOGLE_DRIVE)
        if (makeBackup()) {
            _googleDriveCoreService.saveBackupFile(
                driverWrapper,
                {
                    _googleDriveCoreService.saveBackupInfoFile(
                        driverWrapper,
                        {
                            // Always reports true, ignoring the Boolean passed in by the info-file
                            // save, whereas deleteAndUploadData forwards that value.
                            updateLastBackupSetting()
                            startActionObjectLogging()
                            clearActionObjectLogging()
                            onSuccessListener.onSuccess(true)
                        },
                        onFailureListener
                    )
                },
                onFailureListener
            )
        } else {
            // No Drive call is made when the local backup fails; the caller gets a plain Exception
            // with this message.
            onFailureListener.onFailure(
                Exception("Error while making backup")
            )
        }
    }

    /**
     * Like uploadData, but removes the existing Drive backup file before saving, so if removal
     * succeeds and the save then fails, no remote backup file remains; a removal failure stops the
     * chain before anything is uploaded.
     */
    fun deleteAndUploadData(
        onSuccessListener: OnSuccessListener<Boolean>,
        onFailureListener: OnFailureListener,
        driverWrapper: AppDataGoogleDriveWrapper
    ) {
        _googleDriveStates.synchronizationState.value = SynchronizationInfo(SynchronizationStatus.UPLOAD_TO_GOOGLE_DRIVE)
        if (makeBackup()) {
            _googleDriveCoreService.removeBackupFile(
                driverWrapper,
                {
                    _googleDriveCoreService.saveBackupFile(
                        driverWrapper,
                        {
                            _googleDriveCoreService.saveBackupInfoFile(
                                driverWrapper,
                                { result ->
                                    updateLastBackupSetting()
                                    startActionObjectLogging()
                                    clearActionObjectLogging()
                                    onSuccessListener.onSuccess(result)
                                },
                                onFailureListener
                            )
                        },
                        onFailureListener
                    )
                },
                onFailureListener
            )
        } else {
            onFailureListener.onFailure(
                Exception("Error while making backup")
            )
        }
    }

    /**
     * Converts the backup service result into a Boolean; the failure detail carried by
     * FailureResult is dropped, so callers can report only a generic message.
     */
    private fun makeBackup(): Boolean {
        return when(_internalFolderBackupService.backup()) {
            is Success -> {
                true
            }
            is FailureResult -> {
                false
            }
        }
    }

    /**
     * Replaces local data with the Drive copy; unlike the upload flows, the download state is
     * published only after the local backup succeeds.
     */
    fun downloadAndUpdate(
        onSuccessListener: OnSuccessListener<Boolean>,
        onFailureNeedRecoveryListener: OnFailureListener,
        onFailureNoRecoveryListener: OnFailureListener,
        driverWrapper: AppDataGoogleDriveWrapper
    ) {
        if (makeBackup()) {
            _googleDriveStates.synchronizationState.value = SynchronizationInfo(SynchronizationStatus.DOWNLOAD_FROM_GOOGLE_DRIVE)
            _googleDriveCoreService.readBackupFile(
                driverWrapper,
                onSuccess = { importer ->
                    if (importer != null) {
                        _googleDriveStates.synchronizationState.value = SynchronizationInfo(SynchronizationStatus.UPDATE_INFORMATION)
                        // From here on, failures go to the need-recovery listener, since
                        // replaceLocalInformation has already run against the local database.
                        if (_googleDriveDatabaseLayer.replaceLocalInformation(importer)) {
                            _googleDriveCoreService.saveBackupInfoFile(
                                driverWrapper,
                                { result ->
                                    updateLastBackupSetting()
                                    startActionObjectLogging()
                                    clearActionObjectLogging()
                                    onSuccessListener.onSuccess(result)
                                },
                                onFailureNeedRecoveryListener
                            )
                        } else {
                            onFailureNeedRecoveryListener.onFailure(
                                Exception("Cannot update local database")
                            )
                        }
                    } else {
                        // A null importer from readBackupFile is reported as no-recovery, because
                        // the local database has not been touched at this point.
                        onFailureNoRecoveryListener.onFailure(
                            Exception("Cannot read db from google drive")
                        )
                    }
                },
                onFailure = onFailureNoRecoveryListener,
                updateListener = object: OnUpdateListener<SynchronizationInfo> {
                    override fun onUpdate(res: SynchronizationInfo) {
                        // Progress reported by GoogleDriveCoreService during the read is copied
                        // into the shared state as-is.
                        _googleDriveStates.synchronizationState.value = res
                    }
                }
            )
        } else {
            onFailureNoRecoveryListener.onFailure(
                Exception("Error while making backup")
            )
        }
    }

    /**
     * Downloads the Drive copy, passes it with the last backup date to updateDbAfterSync, and, if
     * that reports success, uploads a fresh backup file and then a new info file.
     */
    fun fullSync(
        onSuccessListener: OnSuccessListener<Boolean>,
        onFailureNeedRecoveryListener: OnFailureListener,
        onFailureNoRecoveryListener: OnFailureListener,
        driverWrapper: AppDataGoogleDriveWrapper
    ) {
        _googleDriveStates.synchronizationState.value = SynchronizationInfo(SynchronizationStatus.DOWNLOAD_FROM_GOOGLE_DRIVE)
        // Read before the backup; lastBackupDate is dereferenced with !! inside the callback, so
        // calling fullSync while it is null throws a NullPointerException after the download
        // finishes.
        val gameOptions = _entireDatabase.gameOption
        if (makeBackup()) {
            _googleDriveCoreService.readBackupFile(
                driverWrapper,
                onSuccess = { importer: LXFImporter? ->
                    if (importer != null) {
                        _googleDriveStates.synchronizationState.value = SynchronizationInfo(SynchronizationStatus.UPDATE_INFORMATION)
                        _googleDriveDatabaseLayer.updateDbAfterSync(
                            { synced ->
                                if (synced) {
                                    // Upload failures from this point go to the need-recovery
                                    // listener because the local database has already been
                                    // updated.
                                    _googleDriveStates.synchronizationState.value = SynchronizationInfo(SynchronizationStatus.UPLOAD_TO_GOOGLE_DRIVE)
                                    _googleDriveCoreService.saveBackupFile(
                                        driverWrapper,
                                        {
                                            _googleDriveCoreService.saveBackupInfoFile(
                                                driverWrapper,
                                                { result ->
                                                    startActionObjectLogging()
                                                    clearActionObjectLogging()
                                                    updateLastBackupSetting()
                                                    onSuccessListener.onSuccess(result)
                                                },
                                                onFailureNeedRecoveryListener
                                            )
                                        },
                                        onFailureNeedRecoveryListener
                                    )
                                } else {
                                    onFailureNeedRecoveryListener.onFailure(
                                        Exception("Could not update database after full sync from Google Drive")
                                    )
                                }
                            },
                            gameOptions.lastBackupDate!!,
                            importer
                        )

                    } else {
                        onFailureNoRecoveryListener.onFailure(
                            Exception("Could not read db from Google Drive")
                        )
                    }
                },
                onFailure = onFailureNoRecoveryListener,
                updateListener = object: OnUpdateListener<SynchronizationInfo> {
                    override fun onUpdate(res: SynchronizationInfo) {
                        _googleDriveStates.synchronizationState.value = res
                    }
                }
            )
        } else {
            onFailureNoRecoveryListener.onFailure(
                Exception("Error while making backup")
            )
        }
    }

    /**
     * Delegates directly; unlike the upload flows, it makes no local backup and does not touch
     * synchronizationState.
     */
    fun deleteBackupFile(
        onSuccessListener: OnSuccessListener<Boolean>,
        onFailureListener: OnFailureListener,
        driverWrapper: AppDataGoogleDriveWrapper
    ) = _googleDriveCoreService.removeBackupFile(
        driverWrapper,
        onSuccessListener,
        onFailureListener
    )

    // private methods
    private fun startActionObjectLogging() {
        // Repeated successful syncs call this each time; the guard means start is invoked only
        // when the logger reports itself inactive.
        if (!_objectActionLogger.isActive()) {
            _objectActionLogger.start()
        }
    }

    /**
     * Clears the counters whether or not the logger was just started.
     */
    private fun clearActionObjectLogging() = _objectActionLogger.clearCounters()

    private fun updateLastBackupSetting() {
        // Every successful sync both timestamps the backup and marks the privacy policy accepted;
        // fullSync later depends on this date being non-null.
        _entireDatabase.gameOption.lastBackupDate = currentDate()
        _agreementManager.setAccepted(AgreementType.PRIVACY_POLICY, true)
    }
}
