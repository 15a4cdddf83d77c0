/*
 * Shows the user's accounts for the synchronization signer and the Google Sheets signer, plus the
 * internal backup files, to a view through observable states. onInit subscribes to the model's
 * finishSynchronizationDialog event, and onCreate and onDestroy forward to the base init and
 * reset. onStart reads both accounts in turn inside one coroutine and then publishes the backup
 * file list. The press handlers read the account again and show either a dialog or a toast,
 * depending on whether the account is empty.
 */
package com.syladex.fc.app_settings.viewmodels

import com.syladex.fc.app_settings.models.AppSettingsModel
import com.syladex.fc.data.gdrive.signers.GoogleSheetsSigner
import com.syladex.fc.data.gdrive.signers.GoogleSigner
import com.syladex.fc.data.value_objects.UserInformation
import com.syladex.fc.domain.services.InternalFolderBackupService
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.states.ExtendedActionState
import com.syladex.fc.mvp.states.VisibleState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.File

class SynchronizationSettingsViewModel(appSettingsModel: AppSettingsModel,
                                       googleSigner: GoogleSigner,
                                       googleSheetsSigner: GoogleSheetsSigner,
                                       internalFolderBackupService: InternalFolderBackupService,
                                       parentCoroutineScope: CoroutineScope):
                                       ViewModel(parentCoroutineScope) {
    private val _appSettingsModel: AppSettingsModel = appSettingsModel
    private val _googleSigner: GoogleSigner = googleSigner
    private val _googleSheetsSigner: GoogleSheetsSigner = googleSheetsSigner
    private val _internalFolderBackupService: InternalFolderBackupService = internalFolderBackupService
    /**
     * The two account states are filled by onStart. The synchronization one is also filled again
     * after the synchronization dialog finishes.
     */
    val updateSynchronizationAccount: ExtendedActionState<UserInformation> = ExtendedActionState(_scope)
    val updateGoogleSheetsAccount: ExtendedActionState<UserInformation> = ExtendedActionState(_scope)
    /**
     * Set once per onStart to the backup service's files, after both account lookups have
     * finished.
     */
    val restoreInformation: ExtendedActionState<List<File?>> = ExtendedActionState(_scope)
    /**
     * Visible states shown by the press handlers. Nothing in this class hides them.
     */
    val synchronizationAccountDialog: VisibleState = VisibleState(_scope)
    val toastNoSyncAccount: VisibleState = VisibleState(_scope)
    val synchronizationRestoreDialog: VisibleState = VisibleState(_scope)

    val googleSheetsAccountDialog: VisibleState = VisibleState(_scope)
    val toastNoGoogleSheetsAccount: VisibleState = VisibleState(_scope)

    override fun onInit() {
        // Without this subscription, the shown synchronization account would stay stale after the
        // dialog closes, until the next onStart.
        subscribe(_appSettingsModel.finishSynchronizationDialog)  {onSynchronizationAccountDialogFinished()}
    }

    override fun onReset() {
    }

    fun onCreate() {
        init()
    }

    fun onDestroy() {
        reset()
    }

    fun onStart() {
        _scope.launch {
            // The Sheets lookup below waits for this lookup, because both run one after the other
            // in the same coroutine.
            val result: SignedAccountResult<UserInformation> = _googleSigner.getSignedAccount();

            if (result is SignedAccountResult.Success) {
                val account: UserInformation = result.value()
                updateSynchronizationAccount.act(account)
            }

            if (result is SignedAccountResult.Failure) {
                result.value()
                // A Failure still updates the view, with a UserInformation built from two empty
                // strings, so the state is set on every onStart.
                updateSynchronizationAccount.act(UserInformation("", ""))
            }

            val r2: SignedAccountResult<UserInformation> = _googleSheetsSigner.getSignedAccount();

            if (r2 is SignedAccountResult.Success) {
                val account: UserInformation = r2.value()
                updateGoogleSheetsAccount.act(account)
            }

            if (r2 is SignedAccountResult.Failure) {
                r2.value()
                updateGoogleSheetsAccount.act(UserInformation("", ""))
            }

            // Runs only after both signer results have been handled.
            restoreInformation.act(_internalFolderBackupService.files)
        }
    }

    fun onStop() {
    }

    fun onSynchronizationAccountPressed() {
        _scope.launch {
            val result: SignedAccountResult<UserInformation> = _googleSigner.getSignedAccount();

            if (result is SignedAccountResult.Success) {
                val account: UserInformation = result.value()
                // A non-empty account opens the account dialog and an empty one shows the toast. A
                // Failure result shows neither.
                if (account.isNotEmpty) {
                    synchronizationAccountDialog.show()
                } else {
                    toastNoSyncAccount.show()
                }
            }
        }
    }

    fun onSynchronizationRestorePressed() {
        // Unlike the account handlers, this queries no signer and shows the restore dialog
        // directly.
        synchronizationRestoreDialog.show();
    }

    private fun onSynchronizationAccountDialogFinished() {
        _scope.launch {
            // Only a Success updates the state. A Failure leaves the previously published account
            // in place.
            val result: SignedAccountResult<UserInformation> = _googleSigner.getSignedAccount();

            if (result is SignedAccountResult.Success) {
                val account: UserInformation = result.value()
                updateSynchronizationAccount.act(account)
            }
        }
    }

    fun onGoogleSheetsAccountPressed() {
        _scope.launch {
            // Same decision as onSynchronizationAccountPressed, applied to the Sheets signer and
            // its own dialog and toast.
            val result: SignedAccountResult<UserInformation> = _googleSheetsSigner.getSignedAccount();

            if (result is SignedAccountResult.Success) {
                val account: UserInformation = result.value()
                if (account.isNotEmpty) {
                    googleSheetsAccountDialog.show()
                } else {
                    toastNoGoogleSheetsAccount.show()
                }
            }
        }
    }

}
