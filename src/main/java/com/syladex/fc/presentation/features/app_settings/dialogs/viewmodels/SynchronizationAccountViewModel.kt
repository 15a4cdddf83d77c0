/*
 * Backs a dialog that shows the signed-in Google account and its Drive used space, and lets the
 * user disconnect that account. onInit emits -1 to usedSpace. onStart then fetches the account
 * and, only when that lookup succeeds, the used space. A failed account lookup is ignored
 * silently. To disconnect, onDisconnectButtonPressed shows the info dialog only for a non-empty
 * account, and onDisconnectApprove does the work. It signs out, disconnects database
 * synchronization, shows a toast and closes through onOkButtonPressed. All state objects share the
 * view model's scope.
 */
package com.syladex.fc.presentation.features.app_settings.dialogs.viewmodels

import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.ExtendedActionState
import com.syladex.fc.app.states.ExtendedVisibleState
import com.syladex.fc.app.states.VisibleState
import app.util2.FailureResult
import app.util2.Logger
import app.util2.Success
import com.syladex.fc.domain.entities.UserInformation
import com.syladex.fc.domain.providers.use_cases.UseCasesProvider
import com.syladex.fc.domain.services.google_drive.signers.GoogleSigner
import com.syladex.fc.domain.value_objects.input_infos.GoogleSignOutInputInfo
import com.syladex.fc.presentation.mediators.ApplicationMediator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SynchronizationAccountViewModel(
    private val _useCasesProvider: UseCasesProvider,
    private val _googleSigner: GoogleSigner,
    private val _applicationMediator: ApplicationMediator,
    private val _log:Logger,
    parentCoroutineScope: CoroutineScope
): ViewModel(parentCoroutineScope) {
    enum class ToastType {
        DISCONNECT_ACCOUNT,
        CLEAR_DATA,
        ERROR_USER_CLEAR_DATA,
    }

    val closeSignal: ActionState = ActionState(scope)
    val googleAccountInformation: ExtendedActionState<UserInformation> = ExtendedActionState(scope)
    val duringGettingUsedSpaceErrorToast: VisibleState = VisibleState(scope)
    val usedSpace: ExtendedActionState<Long> = ExtendedActionState(scope)
    val disconnectInfoDialog: VisibleState = VisibleState(scope)
    val toast: ExtendedVisibleState<ToastType> = ExtendedVisibleState(scope)

    override fun onInit() {
        // usedSpace holds -1 until onStart delivers a fetched value, so observers see -1 first. A
        // failed fetch leaves it at -1.
        usedSpace.act(-1L)
    }

    override fun onReset() {

    }

    fun onCreate() {
        this.init()
    }

    fun onStart() {
        this.scope.launch {
            when (val accountProvide = _googleSigner.getSignedAccount()) {
                is Success -> {
                    // The cast assumes the Success value is a UserInformation. Any other type
                    // throws inside the launched coroutine.
                    val informationProvide = accountProvide.value as UserInformation
                    // Empty account information is not published, but the used space is still
                    // fetched in that case.
                    if (informationProvide.isNotEmpty()) {
                        googleAccountInformation.act(informationProvide)
                    }
                    val usedSpaceProvide = _useCasesProvider.googleDrive.getGoogleDriveUsedSpace.execute()
                    when(usedSpaceProvide) {
                        is Success -> usedSpace.act(usedSpaceProvide.value as Long)
                        is FailureResult -> {
                            // When the error carries no throwable, a new Exception is built from
                            // the message, so the logger always receives one.
                            _log.error(usedSpaceProvide.error.message, usedSpaceProvide.error.throwable ?: Exception(usedSpaceProvide.error.message))
                            duringGettingUsedSpaceErrorToast.show()
                        }
                    }
                }
                is FailureResult -> Unit
            }
        }
    }

    fun onStop() {

    }

    fun onDestroy() {
        reset()
    }

    fun onDisconnectApprove() {
        this.scope.launch {
            // Sign-out input needs the authorization request. If getting it fails, nothing
            // happens: there is no sign-out, no toast and no close.
            when(val credentialProvide = _googleSigner.getAuthorizationRequest()) {
                is Success -> {
                    _useCasesProvider.googleDrive.googleSignOut
                        .execute(
                            GoogleSignOutInputInfo(
                                _googleSigner.accessType,
                                credentialProvide.value as com.google.android.gms.auth.api.identity.AuthorizationRequest
                            )
                        )
                    // The sign-out result is not checked, so synchronization is disconnected
                    // whether or not sign-out succeeded.
                    _useCasesProvider.database.disconnectSynchronization.execute()
                    toast.show(ToastType.DISCONNECT_ACCOUNT)
                    // Reusing the OK handler means a disconnect also notifies the mediator and
                    // closes the dialog.
                    onOkButtonPressed()
                }
                is FailureResult -> Unit
            }
        }
    }

    fun onOkButtonPressed() {
        this.scope.launch {
            // The mediator is signalled first, and only then does this dialog's closeSignal fire.
            _applicationMediator.finishSynchronizationDialog.signal()
            this@SynchronizationAccountViewModel.closeSignal.act()
        }
    }

    fun onDisconnectButtonPressed() {
        this.scope.launch {
            when (val accountProvide = _googleSigner.getSignedAccount()) {
                is Success -> {
                    // With an empty account, no confirmation dialog appears and pressing
                    // Disconnect has no effect.
                    if ((accountProvide.value as UserInformation).isNotEmpty()) {
                        disconnectInfoDialog.show()
                    }
                }
                is FailureResult -> Unit
            }
        }
    }
}
