/*
 * Reconciles local data with a Google Drive copy by picking one of several sync strategies and
 * handing the work to GoogleDriveServiceLayer. proceedBackup gets an authorization request and
 * signs in on a background coroutine, then builds a Drive wrapper and sets the sync state to
 * IN_PROGRESS. It then reads the Drive info file and branches in a fixed order: no remote info, no
 * local backup date, same device as last time, then premium status and the device list. The
 * caller's listeners are wrapped so that each result first sets the state back to HIDDEN on the
 * main thread and then forwards the result.
 */
package com.syladex.fc.data.gdrive

import app.util2.Logger
import U2.UseCaseResult
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.data.gdrive.enums.SyncType
import com.syladex.fc.data.gdrive.enums.SynchronizationInfo
import com.syladex.fc.data.gdrive.enums.SynchronizationStatus
import com.syladex.fc.data.gdrive.listeners.OnGoogleDriveFailureListener
import com.syladex.fc.data.gdrive.listeners.OnGoogleDrivePremiumListener
import com.syladex.fc.data.gdrive.listeners.OnGoogleDriveSuccessListener
import com.syladex.fc.data.gdrive.signers.GoogleSigner
import com.syladex.fc.data.gdrive.syncinformation.Device
import com.syladex.fc.data.gdrive.syncinformation.DeviceStatus
import com.syladex.fc.data.value_objects.UserInformation
import com.syladex.fc.domain.providers.use_cases.UseCasesProvider
import com.syladex.fc.domain.states.GoogleDriveStates
import com.syladex.fc.domain.value_objects.input_infos.GoogleSignInInputInfo
import com.syladex.fc.infrastructure.services.device_info.SynchronizationInfoService
import com.syladex.fc.main.application.MainApplication
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GoogleDriveSynchronizer(
    googleDriveServiceLayer: GoogleDriveServiceLayer,
    googleDriveStates: GoogleDriveStates,
    synchronizationInfoService: SynchronizationInfoService,
    useCasesProvider: UseCasesProvider,
    entireDataBase: IEntireDataBase,
    log: Logger,
    signer: GoogleSigner,
    googleDriveDialogs: GoogleDriveDialogs
) {

    /**
     * Background scope for the authorization and sign-in calls, so proceedBackup returns at once
     * without waiting for them.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    private val _log: Logger
    private val _entireDatabase: IEntireDataBase
    private val _signer: GoogleSigner
    private val _googleDriveServiceLayer: GoogleDriveServiceLayer
    private val _googleDriveStates: GoogleDriveStates
    private val _synchronizationInfoService: SynchronizationInfoService
    private val _useCasesProvider: UseCasesProvider
    private val _googleDriveDialogs: GoogleDriveDialogs


    /**
     * Read afresh on each access: a missing lastBackupDate means this device has never completed a
     * backup, whatever the Drive holds.
     */
    private val isFirstSync: Boolean
        get() = _entireDatabase.gameOption.lastBackupDate == null


    /**
     * needRecovery is fixed when the listener is built, so proceedBackup makes two instances. The
     * one built with true is passed only to the download and full-sync calls.
     */
    private fun createOnFailureListener(
        listener: OnGoogleDriveFailureListener,
        needRecovery: Boolean
    ): OnFailureListener =
        OnFailureListener {
            // A new Main-dispatcher scope per callback puts the state change and the caller's
            // listener on the main thread, whichever thread the Drive task completes on.
            CoroutineScope(Dispatchers.Main).launch {
                _googleDriveStates.synchronizationState.value =
                    SynchronizationInfo(SynchronizationStatus.HIDDEN)
                listener.onFailure(it, needRecovery)
            }
        }

    /**
     * Forwards the answer from the premium-only dialog to onPremium after hiding the sync status.
     */
    private fun createOnPremiumListener(listener: OnGoogleDrivePremiumListener): OnSuccessListener<Boolean> =
        OnSuccessListener {
            CoroutineScope(Dispatchers.Main).launch {
                _googleDriveStates.synchronizationState.value =
                    SynchronizationInfo(SynchronizationStatus.HIDDEN)
                listener.onPremium(it)
            }
        }

    /**
     * Generic success wrapper. proceedBackup uses it with Boolean, and every branch that does
     * nothing reports false through it.
     */
    private fun <T> createOnSuccessListener(listener: OnGoogleDriveSuccessListener<T>): OnSuccessListener<T> =
        OnSuccessListener {
            CoroutineScope(Dispatchers.Main).launch {
                _googleDriveStates.synchronizationState.value =
                    SynchronizationInfo(SynchronizationStatus.HIDDEN)
                listener.onSuccess(it)
            }
        }

    /**
     * Handles the case where Drive already has data but this device has no local backup date. It
     * asks the user twice, first to choose a direction and then to confirm it. A declined or
     * unknown choice reports success with false.
     */
    private fun firstTimeOnThisDeviceSynchronization(
        onLocalSuccessListener: OnSuccessListener<Boolean>,
        onLocalFailureNeedRecoveryListener: OnFailureListener,
        onLocalFailureNoRecoveryListener: OnFailureListener,
        appDataGoogleDriveWrapper: AppDataGoogleDriveWrapper,
        lastTimeSync: Date?
    ) {
        _googleDriveDialogs.runDownloadAndUploadNewDialog(lastTimeSync) {
            // The dialog result is cast to SyncType, so the dialog must deliver a SyncType value
            // or the cast throws ClassCastException.
            when (it as SyncType) {
                SyncType.LOAD_FROM_DISK -> {
                    _googleDriveDialogs.runDeleteLocalDataAndLoadDataFromGoogleDriveDialog {
                        // The confirmation dialog reports a choice again, and only the same value
                        // goes ahead. Any other answer falls through to the false result.
                        if (it == SyncType.LOAD_FROM_DISK) {
                            _googleDriveServiceLayer.downloadAndUpdate(
                                onLocalSuccessListener,
                                onLocalFailureNeedRecoveryListener,
                                onLocalFailureNoRecoveryListener,
                                appDataGoogleDriveWrapper
                            )
                        } else {
                            // Reporting success(false) still runs the wrapper, which clears the
                            // IN_PROGRESS state that proceedBackup set before the branching.
                            onLocalSuccessListener.onSuccess(false)
                        }
                    }
                }

                SyncType.DELETE_AND_UPLOAD -> {
                    _googleDriveDialogs.runDeleteAndUploadDialog {
                        if (it == SyncType.DELETE_AND_UPLOAD) {
                            // Unlike downloadAndUpdate, this call receives only the no-recovery
                            // failure listener.
                            _googleDriveServiceLayer.deleteAndUploadData(
                                onLocalSuccessListener,
                                onLocalFailureNoRecoveryListener,
                                appDataGoogleDriveWrapper
                            )
                        } else {
                            onLocalSuccessListener.onSuccess(false)
                        }
                    }
                }

                else -> {
                    // Covers any SyncType other than the two handled choices. Nothing is uploaded
                    // or downloaded, but the status is still reset.
                    onLocalSuccessListener.onSuccess(false)
                }
            }
        }
    }

    /**
     * Used when the Drive info file does not exist, so the only action is to upload the local
     * data.
     */
    private fun firstTimeSynchronization(
        onLocalSuccessListener: OnSuccessListener<Boolean>,
        onLocalFailureNoRecoveryListener: OnFailureListener,
        appDataGoogleDriveWrapper: AppDataGoogleDriveWrapper
    ) {
        _googleDriveServiceLayer.uploadData(
            onLocalSuccessListener,
            onLocalFailureNoRecoveryListener,
            appDataGoogleDriveWrapper
        )
    }

    /**
     * Builds a Drive client for the signed-in account through the signer and wraps it for the
     * service layer calls.
     */
    private fun getDriverWrapper(account: UserInformation): AppDataGoogleDriveWrapper {
        return AppDataGoogleDriveWrapper(
            _signer
                .getGoogleDrive(account)
        )
    }

    /**
     * Compares the last sync time recorded by the sync info service with the local lastBackupDate.
     * For example, a remote time of 10:00 and a local backup at 09:00 give before() true, so a
     * full sync runs. A local backup at 10:00 or later, or either date being null, leads to a
     * plain upload instead.
     */
    private fun theSameDeviceSynchronization(
        onLocalSuccessListener: OnSuccessListener<Boolean>,
        onLocalFailureNeedRecoveryListener: OnFailureListener,
        onLocalFailureNoRecoveryListener: OnFailureListener,
        appDataGoogleDriveWrapper: AppDataGoogleDriveWrapper
    ) {
        val date = _synchronizationInfoService.lastTime()
        val lastBackupDate = _entireDatabase.gameOption.lastBackupDate

        // before() is strict, so equal timestamps take the upload branch.
        if (date != null && lastBackupDate != null && lastBackupDate.before(date)) {
            _googleDriveServiceLayer
                .fullSync(
                    onLocalSuccessListener,
                    onLocalFailureNeedRecoveryListener,
                    onLocalFailureNoRecoveryListener,
                    appDataGoogleDriveWrapper
                )
        } else {
            _googleDriveServiceLayer
                .uploadData(
                    onLocalSuccessListener,
                    onLocalFailureNoRecoveryListener,
                    appDataGoogleDriveWrapper
                )
        }
    }

    /**
     * Copies the constructor parameters into private fields. The scope property above is declared
     * earlier, so it is initialized before this block runs.
     */
    init {
        this._log = log
        this._entireDatabase = entireDataBase
        this._signer = signer
        this._googleDriveServiceLayer = googleDriveServiceLayer
        this._googleDriveStates = googleDriveStates
        this._synchronizationInfoService = synchronizationInfoService
        this._useCasesProvider = useCasesProvider
        this._googleDriveDialogs = googleDriveDialogs
    }


    /**
     * Entry point for a backup run. It returns immediately, and the outcome reaches the caller
     * only through the three listeners. requestSignIn is passed unchanged into the sign-in input.
     */
    fun proceedBackup(
        successListener: OnGoogleDriveSuccessListener<Boolean>,
        failureListener: OnGoogleDriveFailureListener,
        premiumDialogListener: OnGoogleDrivePremiumListener,
        requestSignIn: Boolean
    ) {
        val onSuccessListener = createOnSuccessListener(successListener)
        val onFailureNeedRecoveryListener = createOnFailureListener(failureListener, true)
        val onFailureNoRecoveryListener = createOnFailureListener(failureListener, false)
        val onPremiumListener = createOnPremiumListener(premiumDialogListener)

        scope.launch {
            // The Failure and Success checks below are separate ifs. If the result is neither
            // type, no listener is called.
            val authorizationRequestResult = _signer.getAuthorizationRequest()

            if (authorizationRequestResult is UseCaseResult.Failure) {
                // This goes through the wrapped listener, so it sets the state to HIDDEN even
                // though IN_PROGRESS has not been set yet.
                onFailureNoRecoveryListener.onFailure(Exception(authorizationRequestResult.error.message))
            }

            if(authorizationRequestResult is UseCaseResult.Success) {
                // Sign-in takes the authorization value from the previous step together with the
                // signer's access type.
                val signInResult = _useCasesProvider.remote.googleSignIn.execute(
                    GoogleSignInInputInfo(
                        authorizationRequestResult.value,
                        _signer.getAccessType(),
                        requestSignIn
                    )
                )

                if (signInResult is UseCaseResult.Failure) {
                    onFailureNoRecoveryListener.onFailure(Exception(signInResult.error.message))
                }

                if (signInResult is UseCaseResult.Success) {
                    // The wrapper is built once here and shared by the info-file read and
                    // whichever sync branch runs.
                    val wrapper: AppDataGoogleDriveWrapper = getDriverWrapper(signInResult.value)

                    // Set only after sign-in succeeds. Every later wrapped listener call sets the
                    // state back to HIDDEN.
                    _googleDriveStates.synchronizationState
                        .value = SynchronizationInfo(SynchronizationStatus.IN_PROGRESS)
                    // The callback receives whether the info file already exists on Google Drive
                    _googleDriveServiceLayer.readGoogleDriveInfoFile(
                        {
                            // The order of these checks matters. Remote existence comes first, so
                            // isFirstSync is only consulted when Drive already has an info file.
                            if (!it) {
                                firstTimeSynchronization(
                                    onSuccessListener,
                                    onFailureNoRecoveryListener,
                                    wrapper
                                )
                            } else if (isFirstSync) {
                                // The last sync time is read at this moment and passed to the
                                // dialog, which receives it as lastTimeSync.
                                firstTimeOnThisDeviceSynchronization(
                                    onSuccessListener,
                                    onFailureNeedRecoveryListener,
                                    onFailureNoRecoveryListener,
                                    wrapper,
                                    _synchronizationInfoService.lastTime()
                                )
                            } else if (_synchronizationInfoService.lastTimeWasTheSameDevice()) {
                                // Reached when this device has backed up before and the recorded
                                // last sync came from this same device.
                                theSameDeviceSynchronization(
                                    onSuccessListener,
                                    onFailureNeedRecoveryListener,
                                    onFailureNoRecoveryListener,
                                    wrapper
                                )
                            } else {
                                // Reached when another device synced last. The premium flag is
                                // read from the application's billing service.
                                val application = MainApplication.application
                                // checkNotNull throws IllegalStateException inside this callback
                                // if the application instance is null, and no listener is called
                                // in that case.
                                checkNotNull(application)
                                val premium = application
                                    .generalProvider
                                    .servicesProvider
                                    .billingService
                                    .isPremium
                                // Premium users always get a full sync, whichever devices synced
                                // before.
                                if (premium) {
                                    _googleDriveServiceLayer
                                        .fullSync(
                                            onSuccessListener,
                                            onFailureNeedRecoveryListener,
                                            onFailureNoRecoveryListener,
                                            wrapper
                                        )
                                } else {
                                    // For non-premium users, a device already in the list may keep
                                    // uploading only while its status is ACTIVE.
                                    if (_synchronizationInfoService.isCurrentDeviceInTheList()) {
                                        val device: Device? =
                                            _synchronizationInfoService.getCurrentDeviceFromTheList()
                                        // The === identity check works for enum constants because
                                        // each constant is a single instance. A null device or any
                                        // non-ACTIVE status leads to the premium-offer dialog.
                                        if (device != null && device.status === DeviceStatus.ACTIVE) {
                                            _googleDriveServiceLayer
                                                .uploadData(
                                                    onSuccessListener,
                                                    onFailureNoRecoveryListener,
                                                    wrapper
                                                )
                                        } else {
                                            _googleDriveDialogs
                                                .runTrySyncSeveralDevicesButAvailableOnlyInPremium {
                                                    // The dialog's Boolean answer goes to the premium
                                                    // listener, which also clears the sync status.
                                                    onPremiumListener.onSuccess(it)
                                                }
                                        }
                                    } else {
                                        // The device is not in the list, so the user is offered
                                        // only a download from Drive.
                                        _googleDriveDialogs
                                            .runTrySyncSeveralDevicesDialog {
                                                when (it as SyncType) {
                                                    SyncType.LOAD_FROM_DISK -> {
                                                        _googleDriveServiceLayer
                                                            .downloadAndUpdate(
                                                                onSuccessListener,
                                                                onFailureNeedRecoveryListener,
                                                                onFailureNoRecoveryListener,
                                                                wrapper
                                                            )
                                                    }

                                                    else -> {
                                                        // Any choice other than LOAD_FROM_DISK ends the run
                                                        // with success(false).
                                                        onSuccessListener.onSuccess(false)
                                                    }
                                                }
                                            }
                                    }
                                }
                            }
                        },
                        onFailureNoRecoveryListener,
                        wrapper
                    )
                }
            }
        }
    }

}
