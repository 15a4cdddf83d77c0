/*
 * Runs the synchronization-account settings dialog: it exposes observable states that the dialog
 * reads, loads the signed-in Google account and the Drive space used, asks for confirmation before
 * disconnecting, and signs out and clears synchronization once approved. onCreate calls init and
 * onDestroy calls reset. Each user action launches a coroutine in _scope, so its results reach the
 * states later. Every close goes through onOkButtonPressed, which signals the settings model first
 * and then emits closeSignal.
 */
package com.syladex.fc.app_settings.dialogs.viewmodels

import com.syladex.fc.app_settings.models.AppSettingsModel
import com.syladex.fc.data.gdrive.signers.GoogleSigner
import com.syladex.fc.data.value_objects.UserInformation
import com.syladex.fc.domain.providers.use_cases.UseCasesProvider
import com.syladex.fc.domain.value_objects.input_infos.GoogleSignOutInputInfo
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.states.ActionState
import com.syladex.fc.mvp.states.ExtendedActionState
import com.syladex.fc.mvp.states.ExtendedVisibleState
import com.syladex.fc.mvp.states.VisibleState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.util2.Logger
import U2.f_2 as Outcome

class SynchronizationAccountViewModel(
    private val useCasesProvider: UseCasesProvider,
    private val googleSigner: GoogleSigner,
    private val appSettingsModel: AppSettingsModel,
    private val log: Logger,
    parentCoroutineScope: CoroutineScope
): ViewModel(parentCoroutineScope) {
    val googleAccountInformation =
        ExtendedActionState<UserInformation>(_scope)
    val usedSpace =
        ExtendedActionState<Long>(_scope)//TODO: check the correctness of the type support
    val disconnectInfoDialog = VisibleState(_scope)
    val duringGettingUsedSpaceErrorToast = VisibleState(_scope)
    val closeSignal = ActionState(_scope)
    val toast: ExtendedVisibleState<ToastType> =
        ExtendedVisibleState(_scope)

    enum class ToastType {
        DISCONNECT_ACCOUNT,
        CLEAR_DATA,
        ERROR_USER_CLEAR_DATA,
    }

    override fun onInit() {
        // Used space starts at -1. Only a successful Drive query in onStart replaces it, so after
        // a failure it keeps its earlier value.
        usedSpace.act(-1)
    }

    override fun onReset() {
        //Nothing
    }

    fun onCreate() {
        init()
    }

    fun onStart() {
        _scope.launch {
            // First of all, let's find out the signed-in account
            // under which we need to work.
            when (val accountResult = googleSigner.getSignedAccount()) {
                is Outcome.Success -> {
                    val userInformation = accountResult.value
                    when {
                        // An empty account leaves googleAccountInformation unchanged, but the
                        // used-space query below still runs.
                        userInformation.isNotEmpty() -> {
                            googleAccountInformation.act(userInformation)
                        }

                        else -> {

                        }
                    }
                }
                is Outcome.Failure -> {
                    // If the account lookup fails, the coroutine ends here, so the Drive query is
                    // skipped and usedSpace stays as it was.
                    return@launch
                }
            }
            when (val usedSpaceResult = useCasesProvider.remote.getGoogleDriveUsedSpace.execute()) {
                is Outcome.Success -> {
                    // The result is converted with toLong because usedSpace holds a Long.
                    usedSpace.act(usedSpaceResult.value.toLong())
                }
                is Outcome.Failure -> {
                    // Error when determining the space occupied by backups.
                    log.error(
                        usedSpaceResult.value.message,
                        usedSpaceResult.value.throwable ?: Exception(usedSpaceResult.value.message)
                    )
                    duringGettingUsedSpaceErrorToast.show()
                }
            }
        }
    }

    fun onStop() {
    }

    fun onDestroy() {
        reset()
    }

    fun onDisconnectButtonPressed() {
        _scope.launch {
            // The account is read again rather than taken from googleAccountInformation, so the
            // dialog appears only if an account is signed in right now and is not empty.
            when (val accountResult = googleSigner.getSignedAccount()) {
                is Outcome.Success -> {
                    val userInformation = accountResult.value
                    if (userInformation.isNotEmpty()) {
                        disconnectInfoDialog.show()
                    }
                }
                is Outcome.Failure -> {

                }
            }
        }
    }

    fun onDisconnectApprove() {
        _scope.launch {
            // Sign-out needs an authorization request, so a failure here skips the sign-out, the
            // disconnect, the toast and the close.
            when (val authRequestResult = googleSigner.getAuthorizationRequest()) {
                is Outcome.Success -> {
                    val authRequest = authRequestResult.value
                    useCasesProvider.remote.googleSignOut.execute(GoogleSignOutInputInfo(
                        googleSigner.accessType,
                        authRequest
                    ))
                    // The local synchronization is disconnected only after the remote sign-out
                    // call returns.
                    useCasesProvider.database.disconnectSynchronization.execute()
                    toast.show(ToastType.DISCONNECT_ACCOUNT)
                    // Closing reuses the OK path, so the settings model gets the same finish
                    // signal as after a plain OK.
                    onOkButtonPressed()//TODO: possible, this is not very promising approach but anyway signal to close itself.
                }
                is Outcome.Failure -> {

                }
            }
        }
    }

    fun onOkButtonPressed() {
        _scope.launch {
            // The settings model is signalled before closeSignal fires, inside the same coroutine.
            appSettingsModel.finishSynchronizationDialog.signal()
            closeSignal.act()
        }
    }

}
