/*
 * Keeps the synchronization settings screen in step with the Google sign-in state of two signers
 * and with the list of local backup files. onStart reads, in order, the synchronization account,
 * the Google Sheets account and the backup files inside one coroutine, and publishes each through
 * an ExtendedActionState. onCreate sets up the subscription to the mediator's dialog-finished
 * event, which re-reads the synchronization account. The button handlers look up the signed
 * account and choose between a dialog and a toast through VisibleState objects, and all of this
 * lookup work runs in coroutines on the view model's scope.
 */
package com.syladex.fc.presentation.features.app_settings.viewmodels

import app.util2.FailureResult
import app.util2.Success
import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.states.ExtendedActionState
import com.syladex.fc.app.states.VisibleState
import com.syladex.fc.domain.entities.UserInformation
import com.syladex.fc.domain.services.files.InternalFolderBackupService
import com.syladex.fc.domain.services.google_drive.signers.GoogleSheetsSigner
import com.syladex.fc.domain.services.google_drive.signers.GoogleSigner
import com.syladex.fc.presentation.mediators.ApplicationMediator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.File

class SynchronizationSettingsViewModel(
    private val _applicationMediator: ApplicationMediator,
    private val _googleSigner: GoogleSigner,
    private val _googleSheetsSigner: GoogleSheetsSigner,
    private val _internalFolderBackupService: InternalFolderBackupService,
    parentCoroutineScope: CoroutineScope
) : ViewModel(
    parentCoroutineScope
) {

    //visible properties.
    val updateSynchronizationAccount = ExtendedActionState<UserInformation>(scope)
    val updateGoogleSheetsAccount = ExtendedActionState<UserInformation>(scope)
    val restoreInformation = ExtendedActionState<List<File>>(scope)
    //visible states.
    val synchronizationAccountDialog = VisibleState(scope)
    val toastNoSyncAccount = VisibleState(scope)
    val synchronizationRestoreDialog = VisibleState(scope)
    val googleSheetsAccountDialog = VisibleState(scope)
    val toastNoGoogleSheetsAccount = VisibleState(scope)

    /**
     * Runs when the mediator reports that the synchronization dialog has finished; only a Success
     * result publishes the account, so a failure leaves the last published value in place.
     */
    private fun onSynchronizationAccountDialogFinished() {
        scope.launch {

            val result = _googleSigner.getSignedAccount()
            if (result is Success) {
                val account = result.value as UserInformation
                updateSynchronizationAccount.act(account)
            }
        }
    }
    override fun onInit() {
        // The callback re-reads the account, so any account change made while the dialog was open
        // is shown without waiting for the next onStart.
        subscribe(_applicationMediator.finishSynchronizationDialog) {
            onSynchronizationAccountDialogFinished()
        }
    }

    override fun onReset() {
    }

    fun onCreate() {
        init()
    }

    fun onStart() {
        scope.launch {
            // update sync account.
            val syncResult = _googleSigner.getSignedAccount()
            // A result that is neither Success nor FailureResult publishes nothing, so the
            // previous account stays visible.
            if (syncResult is Success) {
                    val syncAccount = syncResult.value as UserInformation
                    updateSynchronizationAccount.act(syncAccount)
                }
            if (syncResult is FailureResult) {
                // On failure a UserInformation built from two empty strings is published, so
                // observers get a blank account instead of a stale one.
                val emptyUserAccount = UserInformation("", "")
                updateSynchronizationAccount.act(emptyUserAccount)
            }

            // update google sheets account.
            val sheetsResult = _googleSheetsSigner.getSignedAccount()
            if (sheetsResult is Success) {
                val googleSheetsAccount = sheetsResult.value as UserInformation
                updateGoogleSheetsAccount.act(googleSheetsAccount)
            }
            if (sheetsResult is FailureResult) {
                val emptyUserAccount = UserInformation("", "")
                updateGoogleSheetsAccount.act(emptyUserAccount)
            }

            // update restore information.
            val backupFiles = _internalFolderBackupService.getFiles()
            restoreInformation.act(backupFiles)
        }
    }

    fun onStop() {

    }

    fun onDestroy() {

        reset()
    }

    fun onSynchronizationAccountPressed() {
        // check sync account.
        scope.launch {
            val result = _googleSigner.getSignedAccount()
            // Only a Success result acts: a non-empty account opens the dialog and an empty one
            // shows the toast, while a failure shows neither.
            if (result is Success) {
                if ((result.value as UserInformation).isNotEmpty())
                    synchronizationAccountDialog.show()
                else
                    toastNoSyncAccount.show()
            }
        }
    }

    fun onGoogleSheetsAccountPressed() {
        // check google sheets account.
        scope.launch {
            val result = _googleSheetsSigner.getSignedAccount()
            if (result is Success) {
                if ((result.value as UserInformation).isNotEmpty())
                    googleSheetsAccountDialog.show()
                else
                    toastNoGoogleSheetsAccount.show()
            }
        }
    }

    /**
     * Shows the restore dialog without checking the account or the backup list; the files were
     * published to restoreInformation during onStart.
     */
    fun onSynchronizationRestorePressed() {
        // restore synchronization information.
        synchronizationRestoreDialog.show()

    }
}
