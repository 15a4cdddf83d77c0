/*
 * Runs a settings dialog for a Google Sheets account. On start it asks the signer for the
 * signed-in account and publishes it when non-empty. Disconnect re-checks the account and shows a
 * confirmation; approval fetches an authorization request, signs out, disconnects database
 * synchronization, shows a toast and closes. All work runs in coroutines on the inherited scope,
 * and non-Success results are silently ignored.
 */
package com.syladex.fc.presentation.features.app_settings.dialogs.viewmodels

import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.ExtendedActionState
import com.syladex.fc.app.states.ExtendedVisibleState
import com.syladex.fc.app.states.VisibleState
import com.syladex.fc.domain.entities.UserInformation
import com.syladex.fc.domain.providers.use_cases.UseCasesProvider
import com.syladex.fc.domain.services.google_drive.signers.GoogleSheetsSigner
import com.syladex.fc.domain.value_objects.input_infos.GoogleSignOutInputInfo
import com.syladex.fc.presentation.mediators.ApplicationMediator
import app.util2.Logger
import app.util2.Success
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class GoogleSheetsAccountViewModel(
    useCasesProvider: UseCasesProvider,
    googleSheetsSigner: GoogleSheetsSigner,
    applicationMediator: ApplicationMediator,
    log: Logger,
    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {

    /**
     * Only value, shown after a completed disconnect.
     */
    enum class ToastType {
        DISCONNECT_ACCOUNT,
    }

    private val _log = log
    private val _useCasesProvider = useCasesProvider
    private val _applicationMediator = applicationMediator
    private val _googleSheetsSigner = googleSheetsSigner

    val closeSignal = ActionState(scope)
    val googleAccountInformation = ExtendedActionState<UserInformation>(scope)
    val disconnectInfoDialog = VisibleState(scope)
    val toast = ExtendedVisibleState<ToastType>(scope)

    fun onCreate() {
        init()
    }

    override fun onInit() {

    }

    fun onDestroy() {
        reset()
    }

    override fun onReset() {

    }

    fun onStart() {
        scope.launch {
            when (val result = _googleSheetsSigner.getSignedAccount()) {
                is Success -> {
                    // Empty account information counts as no account, so nothing is published and
                    // the current state stays as it was.
                    if ((result.value as UserInformation).isNotEmpty()) {
                        googleAccountInformation.act(result.value as UserInformation)
                    }
                }
                else -> {

                }
            }

        }
    }

    fun onStop() {

    }

    fun onDisconnectApprove() {
        scope.launch {
            when (val result = _googleSheetsSigner.getAuthorizationRequest()) {

                is Success -> {
                    // Sign-out pairs the signer's access type with the request just fetched; if
                    // that request is not a Success, neither sign-out nor the synchronization
                    // disconnect runs.
                    _useCasesProvider.googleDrive.googleSignOut.execute(
                        param = GoogleSignOutInputInfo(
                            accessType = _googleSheetsSigner.accessType,
                            authorizationRequest = result.value as com.google.android.gms.auth.api.identity.AuthorizationRequest
                        )
                    )
                    // Disconnect synchronization
                    _useCasesProvider.database.disconnectSynchronization.execute()

                    // The toast is shown before onOkButtonPressed launches its own coroutine to
                    // signal and close.
                    toast.show(ToastType.DISCONNECT_ACCOUNT)
                    onOkButtonPressed()
                }

                else -> {

                }
            }
        }
    }

    fun onOkButtonPressed() {
        scope.launch {
            // Within this coroutine the mediator is signalled before closeSignal fires.
            _applicationMediator.finishSynchronizationDialog.signal()
            closeSignal.act()
        }
    }

    fun onDisconnectButtonPressed() {
        scope.launch {
            // Re-reads the account at press time instead of reusing googleAccountInformation, so
            // the confirmation appears only for a currently signed-in, non-empty account.
            when (val result = _googleSheetsSigner.getSignedAccount()) {
                is Success -> {
                    if ((result.value as UserInformation).isNotEmpty()) {
                       disconnectInfoDialog.show()
                    }
                }
                else -> {

                }
            }
        }
    }
}
