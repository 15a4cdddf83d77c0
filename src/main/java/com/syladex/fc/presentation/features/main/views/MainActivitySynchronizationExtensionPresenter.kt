/*
 * Runs Google Drive backup from the main screen and turns each outcome into UI flags that the view
 * can show or hide. runSynchronization first checks the secured data store and the privacy policy
 * agreement, then hands the work to GoogleDriveSynchronizer along with three listeners for
 * success, failure and premium. The failure listener sorts exceptions into network,
 * recoverable-auth, quota and other errors. For recoverable auth it retries once, using the shared
 * recursive flag. For other errors it may offer a restore, which restores the database,
 * disconnects from Drive and refreshes the host through Interactor.
 */
package com.syladex.fc.presentation.features.main.views

import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Logger
import app.util2.Success
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.states.ExtendedActionState
import com.syladex.fc.app.states.VisibleState
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.domain.enums.google_drive.SynchronizationStatus
import com.syladex.fc.domain.states.GoogleDriveStates
import com.syladex.fc.domain.value_objects.google_drive.SynchronizationInfo
import com.syladex.fc.domain.value_objects.input_infos.GoogleSignOutInputInfo
import com.syladex.fc.infrastructure.managers.PurchaseDialogManager
import com.syladex.fc.infrastructure.managers.agreements.AgreementManager
import com.syladex.fc.infrastructure.managers.agreements.enums.AgreementType
import com.syladex.fc.infrastructure.managers.hints.HintManager
import com.syladex.fc.infrastructure.services.security.value_objects.InitializationResult
import com.syladex.fc.presentation.core.interfaces.ISupportLanguageOperationActivity
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.features.main.screens.MainActivity
import com.syladex.fc.presentation.features.main.views.helpers.GoogleDriveDialogs
import com.syladex.fc.presentation.features.main.views.helpers.GoogleDriveSynchronizer
import com.syladex.fc.presentation.features.main.views.listeners.OnGoogleDriveFailureListener
import com.syladex.fc.presentation.features.main.views.listeners.OnGoogleDrivePremiumListener
import com.syladex.fc.presentation.features.main.views.listeners.OnGoogleDriveSuccessListener
import com.syladex.fc.presentation.states.GeneralUiStates
import java.io.IOException
import java.net.UnknownHostException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

/**
 * The default scope pairs a SupervisorJob with the Main dispatcher, so one failed launch does not
 * cancel the others in this presenter.
 */
class MainActivitySynchronizationExtensionPresenter @JvmOverloads constructor(
    private val activity: MainActivity,
    private val generalUiStates: GeneralUiStates,
    private val agreementManager: AgreementManager,
    private val hintManager: HintManager,
    private val purchaseDialogManager: PurchaseDialogManager,
    private val googleDriveStates: GoogleDriveStates,
    private val log: Logger,
    private val interactor: Interactor,
    parentCoroutineScope: CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Main)
) : ViewModel(parentCoroutineScope) {

    /**
     * These are getters, so every access resolves through the application's provider again. They
     * need activity.application to be a MainApplication, otherwise the cast throws.
     */
    private val application get() = activity.application as MainApplication
    private val provider get() = application.provider
    private val googleSigner get() = provider.domain.services.googleSigner
    private val securedDataStore get() = provider.data.sources.securedDataStore
    private val useCases get() = provider.domain.useCases

    /**
     * Shared between continueSynchronization and the failure listener. It caps the
     * recoverable-auth retry at one per user-started run.
     */
    private var recursive = false

    /**
     * Each helper is built on first use. The synchronizer reads interactor.getEntireDatabase() and
     * forces googleDriveDialogs into being at that moment.
     */
    private val googleDriveDialogs by lazy { createGoogleDriveDialogs() }
    private val googleDriveSynchronizer by lazy { createGoogleDriveSynchronizer() }
    private val successSynchronizationListener by lazy { createSuccessSynchronizationListener() }
    private val failureSynchronizationListener by lazy { createFailureSynchronizationListener() }
    private val premiumDialogListener by lazy { createPremiumDialogListener() }

    /**
     * progressDialog carries the current SynchronizationStatus. Each flag below is a show/hide
     * signal for one dialog or toast.
     */
    val progressDialog = ExtendedActionState<SynchronizationStatus>(scope)
    val restoringProgressDialog = VisibleState(scope)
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

    override fun onInit() {
        // Drive status changes drive the progress dialog. The intro result resumes synchronization
        // only when it is true.
        subscribe(googleDriveStates.synchronizationState) { handleSynchronizationInfo(it) }
        subscribe(generalUiStates.googleDriveIntroResult) { handleContinueSynchronizationResult(it) }
    }

    override fun onReset() {}

    /* public callbacks */

    fun onDialogForDetachingFromGoogleDriveDismissed() {
        toastSynchronizationAccountDisconnected.show()
    }

    /**
     * Declining recovery only refreshes the host. The failure listener also calls this after
     * network errors.
     */
    fun onNotWantToRecoveryAfterNotSuccessSyncPressed() {
        interactor.updateAfterSynchronization()
    }

    fun onWantRecoveryAfterNotSuccessSyncPressed() {
        recoveryBackAfterNotSuccessSynchronization()
    }

    /* public functions */

    fun runSynchronization() {
        scope.launch {
            // Waits for the secured data store to be initialized when no value is known yet
            val securedInfo = securedDataStore.isInitialized.value
                ?: securedDataStore.isInitialized.flow.first { it != null }
                ?: InitializationResult()
            // Both flags must be set before Drive is used. Anything else, including the default
            // InitializationResult, shows the disabled dialog.
            if (securedInfo.isInitialized && securedInfo.isSecured) {
                // Without an accepted privacy policy only the welcome dialog appears. A later true
                // value on googleDriveIntroResult resumes through
                // handleContinueSynchronizationResult.
                if (!agreementManager.isAccepted(AgreementType.PRIVACY_POLICY)) {
                    welcomeSynchronizationDialog.show()
                } else {
                    continueSynchronization()
                }
            } else {
                showDialogGoogleDriveDisabled.show()
            }
        }
    }

    /* private functions */

    private fun handleContinueSynchronizationResult(result: Boolean) {
        when (result) {
            true -> continueSynchronization()
            // A false intro result is deliberately ignored, so nothing starts.
            false -> {}
        }
    }

    private fun continueSynchronization() {
        // Resetting here gives each fresh run its single recoverable-auth retry again.
        recursive = false
        continueSynchronizationImpl(false)
    }

    private fun continueSynchronizationImpl(isRecursive: Boolean) {
        googleDriveSynchronizer.proceedBackup(
            successSynchronizationListener,
            failureSynchronizationListener,
            premiumDialogListener,
            isRecursive
        )
    }

    private fun disconnectFromGoogleDrive() {
        scope.launch {
            val authorization = googleSigner.getAuthorizationRequest()
            // If no authorization request is available, both sign-out and disconnect are skipped
            // without any message.
            if (authorization !is Success) return@launch
            val request: AuthorizationRequest = authorization.value as AuthorizationRequest
            val signInput = GoogleSignOutInputInfo(googleSigner.accessType, request)
            // The sign-out result is ignored. Only the database disconnect result picks between
            // the detached dialog and the failure toast.
            useCases.googleDrive.googleSignOut.execute(signInput)
            val out = useCases.database.disconnectSynchronization.execute()
            if (out is Success) {
                dialogDetachedFromGoogleDrive.show()
            }
            if (out is FailureResult) {
                log.error(out.error.message, out.error.throwable)
                toastBackupWasNotSuccessfully.show()
            }
        }
    }

    private fun recoveryBackAfterNotSuccessSynchronization() {
        scope.launch {
            restoringProgressDialog.show()
            val result = useCases.database.restoreDatabaseAfterFailureSynchronization.execute()
            // A failed restore is logged and toasted, but the progress dialog is still hidden and
            // the disconnect and refresh still run.
            if (result is FailureResult) {
                log.error(result.error.message, result.error.throwable)
                toastBackupWasNotSuccessfully.show()
            }
            restoringProgressDialog.hide()
            // This launches its own coroutine and is not awaited, so updateAfterSynchronization
            // below can run before the disconnect finishes.
            disconnectFromGoogleDrive()
            // Switches to Main explicitly, because an injected parent scope may use another
            // dispatcher.
            withContext(Dispatchers.Main) {
                interactor.updateAfterSynchronization()
            }
        }
    }

    private fun handleSynchronizationInfo(state: SynchronizationInfo) {
        // Every branch forwards the status unchanged. HIDDEN and IN_PROGRESS are listed only for
        // clarity.
        when (state.synchronizationStatus) {
            SynchronizationStatus.HIDDEN -> progressDialog.act(SynchronizationStatus.HIDDEN)
            SynchronizationStatus.IN_PROGRESS -> progressDialog.act(SynchronizationStatus.IN_PROGRESS)
            else -> progressDialog.act(state.synchronizationStatus)
        }
    }

    /**
     * Returns false straight away for anything that is not a GoogleJsonResponseException.
     * Otherwise it returns true if the first error reason is storageQuotaExceeded (ignoring case),
     * or if the status is 403 and the details message or raw content contains quota (&& binds
     * tighter than ||). For example, 403 with "Drive storage quota has been exceeded" gives true,
     * while 403 with "Insufficient permissions" gives false and is logged.
     */
    private fun isDriveQuotaExceeded(ex: Throwable?): Boolean {
        if (ex is GoogleJsonResponseException) {
            val details = ex.details
            val errorReason = details?.getErrors()?.firstOrNull()?.reason
            val message = details?.message ?: ex.content
            return (errorReason.equals(
                "storageQuotaExceeded",
                ignoreCase = true
            ) || ex.statusCode == 403 && message?.contains(
                "quota",
                ignoreCase = true
            ) == true).also {
                if (!it) {
                    log.error("isDriveQuotaExceeded", ex)
                }
            }
        }
        return false
    }

    private fun isUserRecoverableAuth(ex: Exception?): Boolean {
        // Counts two cases as recoverable: a UserRecoverableAuthIOException, or an
        // IllegalArgumentException whose top stack frame is android.accounts.Account and whose
        // message mentions an empty name.
        return (ex is UserRecoverableAuthIOException) ||
            (ex is IllegalArgumentException
                && ex.stackTrace.firstOrNull()?.className == "android.accounts.Account"
                && ex.message?.contains("the name must not be empty") == true)
    }

    private fun createGoogleDriveDialogs() = GoogleDriveDialogs(activity)

    /**
     * Accessing googleDriveDialogs here creates it if it does not exist yet.
     */
    private fun createGoogleDriveSynchronizer() = GoogleDriveSynchronizer(
        provider.domain.services.googleDriveService,
        provider.domain.states.googleDriveStates,
        provider.infrastructure.services.synchronizationInfoService,
        provider.services.billingService,
        provider.domain.useCases,
        interactor.getEntireDatabase(),
        log,
        googleSigner,
        googleDriveDialogs
    )

    private fun createSuccessSynchronizationListener() = object : OnGoogleDriveSuccessListener<Boolean> {
        override fun onSuccess(data: Boolean?) {
            // Null and false are both ignored. When the hint was already displayed a short toast
            // is enough; otherwise the fuller dialog explains the result.
            if (data == true) {
                when (hintManager.isDisplayed(HintManager.Types.HINT_AFTER_SUCCESSFUL_SYNCHRONIZATION)) {
                    true -> toastSyncWasDone.show()
                    false -> dialogAfterSuccessfulSynchronization.show()
                }
                // The host refresh and the menu item update run only after a successful sync.
                interactor.updateAfterSynchronization()
                interactor.synchronizationMenuItemInfoUpdate()
            }
        }
    }

    private fun createFailureSynchronizationListener() = object : OnGoogleDriveFailureListener {
        // The order of checks matters. UnknownHostException is an IOException, so it must be
        // caught before the generic NetworkError check. Auth is tested before quota, so a
        // recoverable auth failure is never reported as a full drive.
        override fun onFailure(ex: Exception?, isRecoveryAfterSuccessfulAuthorized: Boolean) {
            if (ex is UnknownHostException) {
                toastNoInternetConnection.show()
                onNotWantToRecoveryAfterNotSuccessSyncPressed()
            } else if (isUserRecoverableAuth(ex)) {
                // On the first recoverable failure it retries once, passing isRecursive = true. A
                // second failure in the same run is logged and shows the generic failure dialog.
                if (!recursive) {
                    recursive = true
                    continueSynchronizationImpl(true)
                } else {
                    val error = ErrorDetails("", ex).toString()
                    log.error(error, ex)
                    dialogAfterNotSuccessSynchronization.show()
                }
            } else if (isDriveQuotaExceeded(ex)) {
                dialogDriveIsFull.show()
                // When the drive is full, the host is refreshed without offering recovery.
                interactor.updateAfterSynchronization()
            } else if (ex is IOException && ex.message?.contains("NetworkError") == true) {
                toastNoInternetConnection.show()
                onNotWantToRecoveryAfterNotSuccessSyncPressed()
            } else {
                log.error("MainActivitySynchronizationExtensionPresenter.continueSynchronizationImpl", ex)
                // If authorization had already succeeded, the recovery dialog is shown. Its answer
                // returns through onWantRecoveryAfterNotSuccessSyncPressed or
                // onNotWantToRecoveryAfterNotSuccessSyncPressed.
                if (isRecoveryAfterSuccessfulAuthorized) {
                    dialogRecoveryBackAfterNotSuccessSynchronization.show()
                } else {
                    dialogAfterNotSuccessSynchronization.show()
                }
            }
        }
    }

    private fun createPremiumDialogListener() = object : OnGoogleDrivePremiumListener {
        override fun onPremium(showPremiumDialog: Boolean) {
            // The purchase dialog opens only when the synchronizer asks for it. A false flag does
            // nothing.
            if (showPremiumDialog) {
                purchaseDialogManager.start(activity.supportFragmentManager)
            }
        }
    }

    /**
     * Supplied by the host screen. It provides the database for the synchronizer and the refresh
     * hooks called after sync, restore and failure handling.
     */
    interface Interactor {
        fun getEntireDatabase(): IEntireDataBase
        fun getLanguageOperationActivity(): ISupportLanguageOperationActivity
        fun synchronizationMenuItemInfoUpdate()
        fun updateAfterSynchronization()
    }
}
