/*
 * Presenter for Google Drive backup on the main screen. It checks storage initialization and the
 * privacy-policy agreement, then starts a backup through a lazily built GoogleDriveSynchronizer
 * and maps each outcome to a dialog or toast state. The view observes these VisibleState fields.
 * Three listeners handle the backup's success, failure and premium outcomes. The failure listener
 * may start one retry with an authorization request, guarded by the shared _recursive flag. It can
 * also lead to restoring the database and disconnecting from Drive. The host activity supplies the
 * database, localization and screen refreshes through Interactor.
 */
package com.syladex.fc.main.synchronization

import U2.ErrorInfo
import app.util2.Logger
import U2.Result

import com.syladex.fc.agreements.AgreementManager
import com.syladex.fc.agreements.AgreementType
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.data.gdrive.GoogleDriveDialogs
import com.syladex.fc.data.gdrive.GoogleDriveSynchronizer
import com.syladex.fc.data.gdrive.enums.SynchronizationStatus
import com.syladex.fc.data.gdrive.listeners.OnGoogleDriveFailureListener
import com.syladex.fc.data.gdrive.listeners.OnGoogleDrivePremiumListener
import com.syladex.fc.data.gdrive.listeners.OnGoogleDriveSuccessListener
import com.syladex.fc.data.gdrive.signers.GoogleSigner
import com.syladex.fc.data_layer.sources.SecuredDataStore
import com.syladex.fc.data_layer.value_objects.InitializationResult
import com.syladex.fc.dialogfragments.views.PurchaseDialogHelper
import com.syladex.fc.domain.providers.use_cases.UseCasesProvider
import com.syladex.fc.domain.states.GoogleDriveStates
import com.syladex.fc.domain.value_objects.input_infos.GoogleSignOutInputInfo
import com.syladex.fc.helpers.FirebaseEventsHelper
import com.syladex.fc.main.ISupportLanguageOperationActivity
import com.syladex.fc.main.MainActivity
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.providers.general.GeneralProvider
import com.syladex.fc.mvp.states.ExtendedActionState
import com.syladex.fc.mvp.states.VisibleState
import com.syladex.fc.preferences.HintManager
import com.syladex.fc.presentation.states.GeneralUiStates

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

/**
 * Dependencies are copied into private fields. parentCoroutineScope goes to ViewModel, which
 * supplies the scope used by every launch and state below.
 */
class MainActivitySynchronizationExtensionPresenter (
        activity: MainActivity,
        generalUiStates: GeneralUiStates,
        hintManager: HintManager,
        purchaseDialogHelper: PurchaseDialogHelper,
        googleDriveStates: GoogleDriveStates,
        log: Logger,
        interactor: Interactor,
        parentCoroutineScope: CoroutineScope
    ) : ViewModel(parentCoroutineScope) {

    private val _activity = activity
    private val _generalUiStates = generalUiStates
    private val _hintManager = hintManager
    private val _purchaseDialogHelper = purchaseDialogHelper
    private val _googleDriveStates = googleDriveStates
    private val _log = log
    private val _interactor = interactor

    /**
     * Re-read on each access, so the provider chain below always follows the activity's current
     * application object.
     */
    private val _application: MainApplication
        get() = _activity.application as MainApplication

    private val _generalProvider: GeneralProvider
        get() = _application.generalProvider

    /**
     * Built on first use, so the interactor's localizer is read only when a dialog is first
     * needed.
     */
    private val _googleDriveDialogs by lazy {
        val localizer = _interactor.languageOperationActivity.localizer
        GoogleDriveDialogs(_activity, localizer)
    }

    private val _googleSigner: GoogleSigner
        get() = _generalProvider.domainProvider.services.googleSigner

    /**
     * Created on the first backup. It takes its states from the provider, while onInit observes
     * the constructor's googleDriveStates.
     */
    private val _googleDriveSynchronizer: GoogleDriveSynchronizer by lazy {
        GoogleDriveSynchronizer(
            _generalProvider.domainProvider.services.googleDriveService,
            _generalProvider.domainProvider.states.googleDriveStates,
            _generalProvider.infrastructureProvider.services.synchronizationInfoService,
            _generalProvider.domainProvider.useCases,
            _interactor.entireDatabase,
            _log,
            _googleSigner,
            _googleDriveDialogs
        )
    }

    private val _securedDataStore: SecuredDataStore
        get() = _generalProvider.sourcesProvider.securedDataStore

    private val _useCases: UseCasesProvider
        get() = _generalProvider.domainProvider.useCases

    /**
     * Clears the retry flag, so every user-started run gets one authorization retry. The first
     * attempt never requests authorization.
     */
    private fun continueSynchronization() {
        _recursive = false
        continueSynchronizationImpl(false)
    }

    /**
     * Does nothing when the result is false. When it is true, a short toast replaces the full
     * dialog once the post-sync hint has already been shown.
     */
    private val _successSynchronizationListener by lazy {
        object : OnGoogleDriveSuccessListener<Boolean> {
            override fun onSuccess(value: Boolean) {
                if (value) {
                    val showOldDialog = _hintManager.isDisplayed(HintManager.Types.HINT_AFTER_SUCCESSFUL_SYNCHRONIZATION)
                    if ( showOldDialog ) {
                        toastSyncWasDone.show()
                    } else {
                        dialogAfterSuccessfulSynchronization.show()
                    }

                    _interactor.updateAfterSynchronization()
                    _interactor.synchronizationMenuItemInfoUpdate()
                }
            }
        }
    }

    private val _failureSynchronizationListener by lazy {
        object : OnGoogleDriveFailureListener {
            override fun onFailure(ex: Exception, needRecovery: Boolean) {
                // An unresolvable host means no connection. The user sees the offline toast and
                // the screen refreshes as if recovery had been declined.
                if (ex is java.net.UnknownHostException) {
                    toastNoInternetConnection.show()
                    onNotWantToRecoveryAfterNotSuccessSyncPressed()
                    return
                }
                // A recoverable auth error is retried once with needRequestAuthorization true. A
                // second one in the same run is logged and ends in the plain failure dialog, with
                // no recovery offer.
                if (isUserRecoverableAuth(ex)) {
                    if ( !_recursive ) {
                        _recursive = true
                        continueSynchronizationImpl(true)
                        return
                    } else {
                        val logMessage = ErrorInfo("", ex).toString()
                        _log.error(logMessage, ex)
                        dialogAfterNotSuccessSynchronization.show()
                        return
                    }
                }
                // This test must stay before the IOException branch. GoogleJsonResponseException
                // is an IOException, so a full drive would otherwise be reported as a generic
                // failure.
                if ( isDriveQuotaExceeded(ex) ) {
                    dialogDriveIsFull.show()
                    _interactor.updateAfterSynchronization()
                } else if (ex is java.io.IOException) {
                    val message = ex.message
                    // An IOException whose message contains "NetworkError" counts as offline. It
                    // gets the same toast and refresh as an unknown host.
                    if ( message != null && message.contains("NetworkError") ) {
                        toastNoInternetConnection.show()
                        onNotWantToRecoveryAfterNotSuccessSyncPressed()
                        return
                    } else {
                        _log.error("MainActivitySynchronizationExtensionPresenter.continueSynchronizationImpl", ex)
                        // needRecovery comes from the synchronizer and chooses between offering a
                        // database restore and only reporting the failure.
                        if (needRecovery) {
                            dialogRecoveryBackAfterNotSuccessSynchronization.show()
                        } else {
                            dialogAfterNotSuccessSynchronization.show()
                        }
                    }
                } else {
                    _log.error("MainActivitySynchronizationExtensionPresenter.continueSynchronizationImpl", ex)
                    if (needRecovery) {
                        dialogRecoveryBackAfterNotSuccessSynchronization.show()
                    } else {
                        dialogAfterNotSuccessSynchronization.show()
                    }
                }
            }
        }
    }

    /**
     * Reacts only when the flag is true. It logs an analytics event and opens the purchase dialog
     * in the activity's fragment manager.
     */
    private val _premiumDialogListener by lazy {
        object : OnGoogleDrivePremiumListener {
            override fun onPremium(showPremiumDialog: Boolean) {
                if (showPremiumDialog) {
                    FirebaseEventsHelper.selectContent(_activity.application, FirebaseEventsHelper.Event.PREMIUM_DIALOG)
                    _purchaseDialogHelper.start(_activity.supportFragmentManager)
                }
            }
        }
    }

    // Set once an authorization retry was made, so a recoverable auth error is retried only once
    private var _recursive = false
    /**
     * The single entry into the synchronizer. needRequestAuthorization is true only on the retry
     * path of the failure listener.
     */
    private fun continueSynchronizationImpl(needRequestAuthorization: Boolean) {
        _googleDriveSynchronizer.proceedBackup(
            _successSynchronizationListener,
            _failureSynchronizationListener,
            _premiumDialogListener,
            needRequestAuthorization
        )
    }

    /**
     * If no authorization request can be built, the coroutine ends before sign-out and disconnect.
     * The sign-out result is not checked; only the disconnect result decides between the detached
     * dialog and the failure toast.
     */
    private fun disconnectFromGoogleDrive() {
        scope.launch {
            // sign out from Google first, then disconnect the local synchronization
            val authRequestResult = _googleSigner.getAuthorizationRequest()
            if (authRequestResult !is Result.Success) return@launch
            val authorizationRequest = authRequestResult.value
            _useCases.remote.googleSignOut.execute(
                GoogleSignOutInputInfo(_googleSigner.accessType, authorizationRequest)
            )
            val disconnectionResult = _useCases.database.disconnectSynchronization.execute()
            if ( disconnectionResult is Result.Success ) {
                dialogDetachedFromGoogleDrive.show()
            }

            // The when is assigned to a value so the compiler requires every Result subtype to be
            // handled.
            @Suppress("UNUSED_VARIABLE")
            val exhaustive = when(disconnectionResult) {
                is Result.Failure -> {
                    _log.error(disconnectionResult.error.message, disconnectionResult.error.throwable)
                    toastBackupWasNotSuccessfully.show()
                }
                is Result.Success -> {}
            }
        }
    }

    /**
     * Reached when the user accepts recovery after a failed sync. The restore runs first and the
     * progress dialog is hidden whatever the result. The account is then disconnected and the
     * screen refreshed.
     */
    private fun recoveryBackAfterNotSuccessSynchronization() {
        scope.launch {
            restoringProgressDialog.show()
            val result = _useCases.database.restoreDatabaseAfterFailureSynchronization.execute()
            @Suppress("UNUSED_VARIABLE")
            val none = when(result) {
                is Result.Failure -> {
                    _log.error(result.error.message, result.error.throwable)
                    toastBackupWasNotSuccessfully.show()
                }
                is Result.Success -> {}
            }
            restoringProgressDialog.hide()
            // This launches its own coroutine and is not awaited. The refresh below can therefore
            // run before the disconnect finishes.
            disconnectFromGoogleDrive()
            // Switches to the main dispatcher because the interactor updates activity views.
            withContext(Dispatchers.Main) {
                _interactor.updateAfterSynchronization()
            }
        }
    }

    /**
     * Best-effort detection of "no storage space" / quota exceeded errors returned by Drive APIs.
     *
     * Drive-full situations are detected by inspecting the JSON error details returned by
     * the API (error.errors[].reason or the message). Common reason for full drive:
     *  - "storageQuotaExceeded"
     */
    private fun isDriveQuotaExceeded(ex: Throwable): Boolean {
        if (ex is com.google.api.client.googleapis.json.GoogleJsonResponseException) {
            // details may provide the "reason" like storageQuotaExceeded
            val reason = ex.details?.errors?.firstOrNull()?.reason
            // Falls back to the HTTP status message when the JSON details carry no message.
            val message = ex.details?.message ?: ex.statusMessage
            if (reason != null && reason.equals("storageQuotaExceeded", ignoreCase = true)) {
                return true
            }
            // A second heuristic. For example, status 403 with message "Quota exceeded" returns
            // true, while status 404 with the same message returns false.
            if (ex.statusCode == 403 && message != null && message.contains("quota", ignoreCase = true)) {
                return true
            }
            // Only JSON response errors that are not quota errors get logged here. Other exception
            // types return false silently.
            _log.error("isDriveQuotaExceeded", ex)
        }

        return false
    }

    /**
     * Two cases count as recoverable. One is the library's UserRecoverableAuthIOException. The
     * other is an IllegalArgumentException thrown from android.accounts.Account with a message
     * containing "the name must not be empty", which comes from building an account with an empty
     * name.
     */
    private fun isUserRecoverableAuth(ex: Exception): Boolean {
        if (ex is com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException) return true
        else if ( ex is IllegalArgumentException) {
            val firstTraceFrame = ex.stackTrace.firstOrNull()
            val errorOnSingIn =  firstTraceFrame?.className == "android.accounts.Account"
            val rootCause = ex.message?.contains("the name must not be empty") == true
            if ( errorOnSingIn && rootCause) {
                return true
            }
        }
        return false
    }

    /**
     * Observable UI states. progressDialog carries the synchronization status; the rest are
     * show/hide flags for dialogs and toasts.
     */
    val progressDialog = ExtendedActionState<SynchronizationStatus>(scope)
    val restoringProgressDialog= VisibleState(scope)
    val showDialogGoogleDriveDisabled = VisibleState(scope)
    val welcomeSynchronizationDialog = VisibleState(scope)
    val dialogAfterNotSuccessSynchronization = VisibleState(scope)
    val dialogRecoveryBackAfterNotSuccessSynchronization = VisibleState(scope)
    val dialogAfterSuccessfulSynchronization = VisibleState(scope)
    val dialogDriveIsFull = VisibleState(scope)
    val dialogDetachedFromGoogleDrive = VisibleState(scope)
    val toastNoInternetConnection = VisibleState(scope)
    val toastSyncWasDone = VisibleState(scope)
    val toastBackupWasDone = VisibleState(scope)
    val toastBackupWasNotSuccessfully = VisibleState(scope)
    val toastSynchronizationAccountDisconnected = VisibleState(scope)

    /**
     * Declining recovery leaves the data as it is and only refreshes the screen.
     */
    fun onNotWantToRecoveryAfterNotSuccessSyncPressed() {
        _interactor.updateAfterSynchronization()
    }

    fun onWantRecoveryAfterNotSuccessSyncPressed() {
        recoveryBackAfterNotSuccessSynchronization()
    }

    /**
     * Closing the detached dialog is followed by a toast confirming that the account was
     * disconnected.
     */
    fun onDialogForDetachingFromGoogleDriveDismissed() {
        toastSynchronizationAccountDisconnected.show()
    }

    /**
     * Uses the current initialization result if there is one; otherwise it suspends until the
     * first non-null value is emitted. Storage must be both initialized and secured, else the
     * Drive-disabled dialog is shown. Without an accepted privacy policy the welcome dialog is
     * shown instead of syncing.
     */
    fun runSynchronization() {
        scope.launch {
            val currentValue = _securedDataStore.isInitialized.value
            val result = if (currentValue != null) {
                requireNotNull(currentValue)
            } else {
                _securedDataStore.isInitialized.flow.first { it != null }
                    ?: InitializationResult()
            }
            if (!result.isInitialized || !result.isSecured) {
                showDialogGoogleDriveDisabled.show()
            } else {
                if (!AgreementManager.instance.isAccepted(AgreementType.PRIVACY_POLICY)) {
                    welcomeSynchronizationDialog.show()
                } else {
                    continueSynchronization()
                }
            }
        }
    }

    /**
     * Mirrors each synchronization status into progressDialog. A true intro result, reached after
     * the welcome dialog, starts the sync that runSynchronization postponed.
     */
    override fun onInit() {
        subscribe(_googleDriveStates.synchronizationState) { synchronizationInfo ->
            when(synchronizationInfo.synchronizationStatus) {
                SynchronizationStatus.HIDDEN -> {
                    progressDialog.act(SynchronizationStatus.HIDDEN)
                }
                SynchronizationStatus.IN_PROGRESS -> {
                    progressDialog.act(SynchronizationStatus.IN_PROGRESS)
                }
                else -> {
                    progressDialog.act(synchronizationInfo.synchronizationStatus)
                }
            }
        }
        subscribe(_generalUiStates.googleDriveIntroResult) { value ->
            if (value == true) {
                continueSynchronization()
            }
        }
    }

    /**
     * Holds no resettable state.
     */
    override fun onReset() { }

    /**
     * Implemented by the host screen. It provides the database and localizer used to build the
     * synchronizer and dialogs, plus refresh callbacks run after sync, failure or recovery.
     */
    interface Interactor {
        val entireDatabase: IEntireDataBase
        val languageOperationActivity: ISupportLanguageOperationActivity
        fun updateAfterSynchronization()
        fun synchronizationMenuItemInfoUpdate()
    }
}
