/*
 * View model for a settings dialog that shows the signed-in Google Sheets account and lets the
 * user disconnect it. Each handler launches a coroutine on the base class scope, asks
 * GoogleSheetsSigner for the signed account or an authorization request, and pushes results into
 * the exposed states the view observes. Disconnecting runs the remote sign-out use case, then the
 * database disconnect-synchronization use case, shows a toast, and finishes through
 * onOkButtonPressed. onCreate and onDestroy map to the base init and reset.
 */
package com.syladex.fc.app_settings.dialogs.viewmodels

import kotlinx.coroutines.CoroutineScope

import app.util2.Logger as c_2
import com.syladex.fc.app_settings.models.AppSettingsModel
import com.syladex.fc.data.gdrive.signers.GoogleSheetsSigner
import com.syladex.fc.data.value_objects.UserInformation
import com.syladex.fc.domain.providers.use_cases.UseCasesProvider
import com.syladex.fc.domain.value_objects.input_infos.GoogleSignOutInputInfo
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.states.ActionState
import com.syladex.fc.mvp.states.ExtendedActionState
import com.syladex.fc.mvp.states.ExtendedVisibleState
import com.syladex.fc.mvp.states.VisibleState

import kotlinx.coroutines.launch

class GoogleSheetsAccountViewModel(
    private val _useCasesProvider: UseCasesProvider,
    private val _googleSheetsSigner: GoogleSheetsSigner,
    private val _appSettingsModel: AppSettingsModel,
    private val _log: c_2,
    parentCoroutineScope: CoroutineScope
): ViewModel(parentCoroutineScope) {
    val closeSignal: ActionState = ActionState(scope)
    val googleAccountInformation: ExtendedActionState<UserInformation?> = ExtendedActionState(scope)
    val disconnectInfoDialog: VisibleState = VisibleState(scope)
    val toast: ExtendedVisibleState<ToastType?> = ExtendedVisibleState(scope)

    fun onDisconnectApprove() {
        scope.launch {
            // Sign out and disconnect only when an authorization request could be obtained
            _googleSheetsSigner.getAuthorizationRequest().onSuccess { request ->
                _useCasesProvider.getRemote().getGoogleSignOut().execute(
                    GoogleSignOutInputInfo(_googleSheetsSigner.getAccessType(), request)
                )
                // Runs only after the sign-out call has returned in the same coroutine, so local
                // synchronization is cleared only once the remote sign-out has been attempted.
                _useCasesProvider.getDatabase().getDisconnectSynchronization().execute()
                toast.show(ToastType.DISCONNECT_ACCOUNT)
                onOkButtonPressed()
            }
        }
    }

    fun onStart() {
        scope.launch {
            // A failed lookup or an empty account emits nothing, so the view keeps whatever
            // account information it already showed.
            _googleSheetsSigner.getSignedAccount().onSuccess { account ->
                if (account.isNotEmpty()) {
                    googleAccountInformation.act(account)
                }
            }
        }
    }

    fun onStop() {}

    override fun onInit() {}
    override fun onReset() {}

    fun onDisconnectButtonPressed() {
        scope.launch {
            // The confirmation dialog opens only when an account is signed in; otherwise pressing
            // the button does nothing.
            _googleSheetsSigner.getSignedAccount().onSuccess { account ->
                if (account.isNotEmpty()) {
                    disconnectInfoDialog.show()
                }
            }
        }
    }

    fun onCreate() {
        init()
    }

    fun onDestroy() {
        reset()
    }

    fun onOkButtonPressed() {
        scope.launch {
            // The finish-synchronization dialog is signalled before closeSignal fires, and the
            // disconnect flow reaches this same point.
            _appSettingsModel.getFinishSynchronizationDialog().signal()
            closeSignal.act()
        }
    }

    enum class ToastType {
        DISCONNECT_ACCOUNT
    }
}
