/*
 * Runs a Google Drive backup sync in the background and picks the transfer from the remote info
 * file, the local last backup date, which device synced last, premium status and the device list.
 * proceedBackup wraps the caller's listeners so that each one hides the progress state and reports
 * on the main thread. It then gets an authorization request, signs in, builds a Drive wrapper and
 * marks the state as in progress. The Drive info file is read next, and its callback walks an
 * ordered chain of checks where the first match picks an upload, a download, a full sync or a user
 * dialog. The shared synchronization state becomes IN_PROGRESS only after sign-in succeeds, and
 * any wrapped listener sets it back to HIDDEN.
 */
package com.syladex.fc.presentation.features.main.views.helpers

import app.util2.FailureResult
import app.util2.Logger
import app.util2.Success
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.domain.entities.UserInformation
import com.syladex.fc.domain.enums.google_drive.SyncType
import com.syladex.fc.domain.enums.google_drive.SynchronizationStatus
import com.syladex.fc.domain.providers.use_cases.UseCasesProvider
import com.syladex.fc.domain.services.google_drive.AppDataGoogleDriveWrapper
import com.syladex.fc.domain.services.google_drive.GoogleDriveServiceLayer
import com.syladex.fc.domain.services.google_drive.signers.GoogleSigner
import com.syladex.fc.domain.states.GoogleDriveStates
import com.syladex.fc.domain.value_objects.google_drive.SynchronizationInfo
import com.syladex.fc.domain.value_objects.input_infos.GoogleSignInInputInfo
import com.syladex.fc.infrastructure.services.google_drive.SynchronizationInfoService
import com.syladex.fc.infrastructure.services.google_drive.enums.DeviceStatus
import com.syladex.fc.presentation.features.main.views.listeners.OnGoogleDriveFailureListener
import com.syladex.fc.presentation.features.main.views.listeners.OnGoogleDrivePremiumListener
import com.syladex.fc.presentation.features.main.views.listeners.OnGoogleDriveSuccessListener
import com.syladex.fc.services.billing.BillingService
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Keeps its collaborators in private fields and holds no mutable state of its own. Each
 * proceedBackup call launches a separate coroutine in the same scope, and this class does not
 * serialize those runs.
 */
class GoogleDriveSynchronizer(
    googleDriveServiceLayer: GoogleDriveServiceLayer,
    googleDriveStates: GoogleDriveStates,
    synchronizationInfoService: SynchronizationInfoService,
    billingService: BillingService,
    useCasesProvider: UseCasesProvider,
    entireDataBase: IEntireDataBase,
    log: Logger,
    signer: GoogleSigner,
    googleDriveDialogs: GoogleDriveDialogs,
) {
    /**
     * Default-dispatcher scope shared by every run for authorization, sign-in and the decision
     * chain. Nothing in this class cancels it, so a launched run continues until its listeners
     * fire.
     */
    private val scope = CoroutineScope(Dispatchers.Default)
    private val _log = log
    private val _entireDatabase = entireDataBase
    private val _signer = signer
    private val _googleDriveServiceLayer = googleDriveServiceLayer
    private val _googleDriveStates = googleDriveStates
    private val _synchronizationInfoService = synchronizationInfoService
    private val _billingService = billingService
    private val _useCasesProvider = useCasesProvider
    private val _googleDriveDialogs = googleDriveDialogs

    /**
     * Builds a fresh wrapper around the signer's Drive client for the signed-in user. It is called
     * once per run after sign-in, so every branch of that run shares the same wrapper.
     */
    private fun getDriverWrapper(userInformation: UserInformation) =
        AppDataGoogleDriveWrapper(_signer.getGoogleDrive(userInformation))

    /**
     * Returns at once, and results arrive only through the listeners. requestSignIn is passed
     * unchanged into the sign-in input.
     */
    fun proceedBackup(
        successListener: OnGoogleDriveSuccessListener<Boolean>,
        failureListener: OnGoogleDriveFailureListener,
        premiumDialogListener: OnGoogleDrivePremiumListener,
        requestSignIn: Boolean
    ) {

        // All listeners are wrapped before launching, so every branch below reports the same way:
        // it switches to Main, sets the state to HIDDEN, then calls the caller.
        val onLocalSuccessListener = createOnSuccessListener(successListener)
        // The two failure wrappers differ only in the needRecovery flag given to the caller. The
        // recovering one is passed only to downloadAndUpdate and fullSync, together with the
        // non-recovering one. Uploads, sign-in errors and the info-file read get only the
        // non-recovering one.
        val onLocalFailureNeedRecoveryListener = createOnFailureListener(failureListener, true)
        val onLocalFailureNoRecoveryListener = createOnFailureListener(failureListener, false)
        // Used only when the current device is in the device list but not ACTIVE.
        val onLocalPremiumListener = createOnPremiumListener(premiumDialogListener)

        scope.launch {

            val authorizationRequestResult = _signer.getAuthorizationRequest()
            // A failed authorization result ends the run here and is reported as a failure
            // without recovery.
            if (authorizationRequestResult is FailureResult) {
                onLocalFailureNoRecoveryListener.onFailure(Exception(authorizationRequestResult.error.message))
            }
            // A result that is neither a FailureResult nor a Success also stops here, but no
            // listener fires.
            if (authorizationRequestResult !is Success) return@launch
            // The value is cast straight to AuthorizationRequest. A Success carrying another type
            // throws ClassCastException inside the coroutine, and no listener is reached.
            val authorizationRequest = authorizationRequestResult.value as com.google.android.gms.auth.api.identity.AuthorizationRequest
            // The sign-in use case receives the authorization request, the signer's access type
            // and the caller's requestSignIn flag.
            val googleSignInResult = _useCasesProvider.googleDrive.googleSignIn.execute(
                GoogleSignInInputInfo(
                    authorizationRequest,
                    _signer.accessType,
                    requestSignIn
                )
            )

            if (googleSignInResult is FailureResult) {
                // This goes to the caller's listener on the main thread, with needRecovery false.
                onLocalFailureNoRecoveryListener.onFailure(Exception(googleSignInResult.error.message))
            }
            // If sign-in returns neither a failure nor a success, nothing is reported and the
            // state stays unchanged.
            if (googleSignInResult is Success) {
                val wrapper = getDriverWrapper(googleSignInResult.value as UserInformation)
                // Set before the Drive read so the UI shows progress while remote I/O runs. The
                // HIDDEN reset comes only from one of the wrapped listeners.
                _googleDriveStates.synchronizationState.value =
                    SynchronizationInfo(SynchronizationStatus.IN_PROGRESS)
                // The callback receives a boolean, and false leads to the no-remote-data branch.
                // Order decides the outcome: a premium user whose local lastBackupDate is null
                // still gets the first-on-this-device dialog, not fullSync, because that check
                // comes earlier.
                _googleDriveServiceLayer.readGoogleDriveInfoFile({
                    if (!it) {
                        // 1.1 - first time synchronization - no requirements for Premium version
                        firstTimeSynchronization(
                            onLocalSuccessListener,
                            onLocalFailureNoRecoveryListener,
                            wrapper
                        )
                        return@readGoogleDriveInfoFile
                    }

                    // Reached only when the info file exists. The dialog is shown with the last
                    // sync time from the synchronization info.
                    if (_isFirstSync) {
                        // 1.2 - first time synchronization from this device - no requirements for Premium version
                        firstTimeOnThisDeviceSynchronization(
                            onLocalSuccessListener,
                            onLocalFailureNeedRecoveryListener,
                            onLocalFailureNoRecoveryListener,
                            wrapper,
                            _synchronizationInfoService.lastTime()
                        )
                        return@readGoogleDriveInfoFile
                    }

                    // Reached when local backup data exists. Branches from here on handle the case
                    // where another device synced last.
                    if (_synchronizationInfoService.lastTimeWasTheSameDevice()) {
                        // 2 - this device was latest to synchronize backup data
                        theSameDeviceSynchronization(
                            onLocalSuccessListener,
                            onLocalFailureNeedRecoveryListener,
                            onLocalFailureNoRecoveryListener,
                            wrapper
                        )
                        return@readGoogleDriveInfoFile
                    }

                    // Premium users whose data was last synced by another device go straight to a
                    // full sync, without a dialog.
                    if (_billingService.isPremium()) {
                        // 3 - premium version
                        _googleDriveServiceLayer.fullSync(
                            onLocalSuccessListener,
                            onLocalFailureNeedRecoveryListener,
                            onLocalFailureNoRecoveryListener,
                            wrapper
                        )
                        return@readGoogleDriveInfoFile
                    }

                    // This branch is for non-premium users only. A listed device uploads only if
                    // its entry is non-null and ACTIVE. A null entry or any other status shows the
                    // premium-only dialog.
                    if (_synchronizationInfoService.isCurrentDeviceInTheList()) {
                        val deviceInformation =
                            _synchronizationInfoService.getCurrentDeviceFromTheList()
                        if (deviceInformation != null && deviceInformation.status == DeviceStatus.ACTIVE) {
                            _googleDriveServiceLayer.uploadData(
                                onLocalSuccessListener,
                                onLocalFailureNoRecoveryListener,
                                wrapper
                            )
                        } else {
                            // The dialog's boolean is passed unchanged to the caller's onPremium.
                            _googleDriveDialogs.runTrySyncSeveralDevicesButAvailableOnlyInPremium { requestPremium ->
                                onLocalPremiumListener.onSuccess(requestPremium)
                            }
                        }
                        return@readGoogleDriveInfoFile
                    }

                    // 3.1 - premium version required
                    _googleDriveDialogs.runTrySyncSeveralDevicesDialog { syncType ->
                        when (syncType) {
                            // Only LOAD_FROM_DISK downloads remote data. Any other choice is
                            // reported as a success with false, so the caller cannot tell a cancel
                            // from a failure here.
                            SyncType.LOAD_FROM_DISK -> _googleDriveServiceLayer.downloadAndUpdate(
                                onLocalSuccessListener,
                                onLocalFailureNeedRecoveryListener,
                                onLocalFailureNoRecoveryListener,
                                wrapper
                            )

                            else -> onLocalSuccessListener.onSuccess(false)
                        }
                    }
                },
                    onLocalFailureNoRecoveryListener,
                    wrapper
                )
            }
        }
    }

    /**
     * Read fresh from the database's game option on each access, not cached.
     */
    private val _isFirstSync: Boolean
        get() {
            // possible cases:
            // 1 - this is first synchronization - no data on Google Drive
            // 2 - the first synchronization but from different device
            // 3 - the information on Google Drive exists
            // no last backup date - first synchronization on this device
            return _entireDatabase.gameOption.lastBackupDate == null
        }

    // case: user installed the application on a new device
    // and wants to synchronize backups that have already been created on the Google Drive.
    internal fun firstTimeOnThisDeviceSynchronization(
        onLocalSuccessListener: OnSuccessListener<Boolean>,
        onLocalFailureNeedRecoveryListener: OnFailureListener,
        onLocalFailureNoRecoveryListener: OnFailureListener,
        appDataGoogleDriveWrapper: AppDataGoogleDriveWrapper,
        lastTimeSync: Date?
    ) {
        // Needs two matching choices: the first dialog picks LOAD_FROM_DISK or DELETE_AND_UPLOAD,
        // and a second dialog must return the same SyncType. Any other answer at either step ends
        // with onSuccess(false), and nothing is transferred.
        _googleDriveDialogs.runDownloadAndUploadNewDialog(lastTimeSync) { syncType ->
            when (syncType) {
                SyncType.LOAD_FROM_DISK -> _googleDriveDialogs.runDeleteLocalDataAndLoadDataFromGoogleDriveDialog { syncTypeInner ->
                    if (syncTypeInner == SyncType.LOAD_FROM_DISK) {
                        _googleDriveServiceLayer.downloadAndUpdate(
                            onLocalSuccessListener,
                            onLocalFailureNeedRecoveryListener,
                            onLocalFailureNoRecoveryListener,
                            appDataGoogleDriveWrapper
                        )
                    } else {
                        onLocalSuccessListener.onSuccess(false)
                    }
                }

                SyncType.DELETE_AND_UPLOAD -> _googleDriveDialogs.runDeleteAndUploadDialog { syncTypeInner ->
                    if (syncTypeInner == SyncType.DELETE_AND_UPLOAD) {
                        _googleDriveServiceLayer.deleteAndUploadData(
                            onLocalSuccessListener,
                            onLocalFailureNoRecoveryListener,
                            appDataGoogleDriveWrapper
                        )
                    } else {
                        onLocalSuccessListener.onSuccess(false)
                    }
                }

                else -> onLocalSuccessListener.onSuccess(false)
            }
        }
    }

    // case: user wants to synchronize local data with data on Google Drive but still doesn't have any backups on Google Drive
    internal fun firstTimeSynchronization(
        onLocalSuccessListener: OnSuccessListener<Boolean>,
        onLocalFailureNoRecoveryListener: OnFailureListener,
        appDataGoogleDriveWrapper: AppDataGoogleDriveWrapper
    ) {
        // With no remote data there is nothing to merge, so a plain upload runs, and its failures
        // are reported without recovery.
        _googleDriveServiceLayer.uploadData(
            onLocalSuccessListener,
            onLocalFailureNoRecoveryListener,
            appDataGoogleDriveWrapper
        )
    }

    /**
     * Compares the remote last sync time with the local last backup date. Example: remote 10:00
     * and local 09:00 means local is before remote, so fullSync runs. Local 10:00 is not before
     * remote, so a plain upload runs. Either date being null also uploads.
     */
    internal fun theSameDeviceSynchronization(
        onLocalSuccessListener: OnSuccessListener<Boolean>,
        onLocalFailureNeedRecoveryListener: OnFailureListener,
        onLocalFailureNoRecoveryListener: OnFailureListener,
        appDataGoogleDriveWrapper: AppDataGoogleDriveWrapper
    ) {
        val lastTime = _synchronizationInfoService.lastTime()
        val lastUpdateTime = _entireDatabase.gameOption.lastBackupDate

        // 2.0 - this device was latest to synchronize backup data
        if (lastTime == null || lastUpdateTime == null || !lastUpdateTime.before(lastTime)) {
            // 2.1 - this device was latest to synchronize backup data, no data on Google Drive was modified
            _googleDriveServiceLayer.uploadData(
                onLocalSuccessListener,
                onLocalFailureNoRecoveryListener,
                appDataGoogleDriveWrapper
            )
        } else {
            // 2.2 - this device was latest to synchronize backup data, but data on Google Drive was modified
            _googleDriveServiceLayer.fullSync(
                onLocalSuccessListener,
                onLocalFailureNeedRecoveryListener,
                onLocalFailureNoRecoveryListener,
                appDataGoogleDriveWrapper
            )
        }
    }

    /**
     * Each invocation opens a new Main-dispatcher scope, so callers may invoke it from any thread.
     * HIDDEN is set before the caller runs, so the caller already sees the cleared state.
     */
    private fun createOnFailureListener(
        onFailureListener: OnGoogleDriveFailureListener,
        needRecovery: Boolean
    ): OnFailureListener {
        return OnFailureListener {
            CoroutineScope(Dispatchers.Main).launch {
                _googleDriveStates.synchronizationState.value =
                    SynchronizationInfo(SynchronizationStatus.HIDDEN)
                onFailureListener.onFailure(it, needRecovery)
            }
        }
    }

    /**
     * Adapts the premium dialog's boolean to the caller's onPremium, with the same Main-thread
     * switch and HIDDEN reset as the other wrappers.
     */
    private fun createOnPremiumListener(onPremiumDialogListener: OnGoogleDrivePremiumListener): OnSuccessListener<Boolean> {
        return OnSuccessListener<Boolean> { result ->
            CoroutineScope(Dispatchers.Main).launch {
                _googleDriveStates.synchronizationState.value =
                    SynchronizationInfo(SynchronizationStatus.HIDDEN)
                onPremiumDialogListener.onPremium(result)
            }
        }
    }

    /**
     * Passes the value through unchanged. In this class T is always Boolean, and false means the
     * user declined a transfer.
     */
    private fun <T> createOnSuccessListener(onSuccessListener: OnGoogleDriveSuccessListener<T>): OnSuccessListener<T> {
        return OnSuccessListener<T> { t ->
            CoroutineScope(Dispatchers.Main).launch {
                _googleDriveStates.synchronizationState.value =
                    SynchronizationInfo(SynchronizationStatus.HIDDEN)
                onSuccessListener.onSuccess(t)
            }
        }
    }
}
