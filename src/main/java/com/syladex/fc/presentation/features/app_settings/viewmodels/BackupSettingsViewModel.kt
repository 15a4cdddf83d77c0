/*
 * Drives the backup settings screen: it writes database backups to a user-chosen local path,
 * toggles automatic backup behind a premium check, restores from a picked file and offers Google
 * Drive sign-out after a restore. UI events enter through the public handlers, and most work runs
 * in coroutines on the base class scope. BackupStates is the shared source of truth, and
 * backupInformation is rebuilt from it whenever the path or the last backup time changes. Choosing
 * a path loops back into onBackupPressed, so a backup request with no valid path continues once
 * one is picked. onCreate and onDestroy forward to the base class init() and reset().
 */
package com.syladex.fc.presentation.features.app_settings.viewmodels

import android.net.Uri
import android.text.format.DateFormat

import com.google.android.gms.auth.api.identity.AuthorizationRequest
import app.util2.*
import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Logger
import app.util2.Result
import app.util2.Success
import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.ReplayedLiveProperty
import com.syladex.fc.app.properties.SimpleSignalProperty
import com.syladex.fc.app.states.ExtendedVisibleState
import com.syladex.fc.app.states.VisibleState
import com.syladex.fc.data.models.FilePickerModel
import com.syladex.fc.domain.entities.UserInformation
import com.syladex.fc.domain.enums.FilePickerType
import com.syladex.fc.domain.enums.files.FileType
import com.syladex.fc.domain.providers.use_cases.UseCasesProvider
import com.syladex.fc.domain.services.google_drive.signers.GoogleSigner
import com.syladex.fc.domain.states.BackupStates
import com.syladex.fc.domain.value_objects.input_infos.GoogleSignOutInputInfo
import com.syladex.fc.infrastructure.enums.RestoreBackupResultType
import com.syladex.fc.infrastructure.helpers.files.TransferHelper
import com.syladex.fc.infrastructure.helpers.files.enums.TransferMode
import com.syladex.fc.infrastructure.helpers.files.value_objects.FileInformation
import com.syladex.fc.services.providers.ServicesProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BackupSettingsViewModel(
    private val _serviceProvider: ServicesProvider,
    private val _filePickerModel: FilePickerModel,
    private val _transferHelper: TransferHelper,
    private val _backupStates: BackupStates,
    private val _googleDriveSigner: GoogleSigner,
    private val _useCasesProvider: UseCasesProvider,
    private val _log: Logger,
    parentCoroutineScope: CoroutineScope,
): ViewModel(parentCoroutineScope) {

    /**
     * Snapshot of BackupStates built by currentBackupInformation. It keeps the raw path, the
     * readable path and the validity flag together so observers render one consistent state.
     */
    data class BackupInformation(val lastTimeInMillis: Long, val path: String?, val readablePath: String?, val isPathValid: Boolean)

    private val _billingService = _serviceProvider.billingService

    val showPurchaseDialog = LiveProperty<Boolean>(scope, false)

    val backupInfoDialog = VisibleState(scope)

    val showRestoreBackupInfoDialog = LiveProperty<Boolean>(scope, false)

    val backupDoneDialog = ExtendedVisibleState<String>(scope)

    val showDialogForDetachingFromGoogleDrive = SimpleSignalProperty(scope)

    val backupInformation = ReplayedLiveProperty<BackupInformation?>(scope, null)

    val autobackup = ReplayedLiveProperty<Boolean>(scope, false)

    val backupErrorDialog = ExtendedVisibleState<ErrorDetails>(scope)
    val backupProgressDialog = VisibleState(scope)

    val toastRestoreBackup = ExtendedVisibleState<Result>(scope)
    val toastWrongRestoreFile = VisibleState(scope)

    /**
     * Seeds both replayed properties from BackupStates, so late observers receive the current
     * values.
     */
    override fun onInit() {
        backupInformation.value = currentBackupInformation()
        autobackup.value = _backupStates.backupAutomatically
    }

    override fun onReset() {
    }

    fun onStart() {
    }

    fun onResume() {
        // A RESTORE_FILE result held by the picker model as an orphan goes through the same
        // handling as a file returned by requestFile.
        handleOrphanRestoreFile()
    }

    fun onStop() {
    }

    fun onCreate() {
        init()
    }

    fun onDestroy() {
        reset()
    }

    /**
     * With a valid path the confirmation dialog opens. Otherwise the picker starts, and a
     * successful pick calls back here through onBackupPathSelection.
     */
    fun onBackupPressed() {
        if (_backupStates.isBackupPathValid()) {
            backupInfoDialog.show()
        } else {
            selectBackupPath()
        }
    }

    fun onRestoreBackupPressed() {
        showRestoreBackupInfoDialog.value = true
    }


    private fun handleOrphanRestoreFile() {
        _filePickerModel.takeOrphanResult(FilePickerType.RESTORE_FILE)?.let {
            scope.launch {
                handlePickedRestoreFile(it.result)
            }
        }
    }

    private fun performRestoreBackup() {
        scope.launch {
            // A missing picker service or a null pick ends the restore silently.
            val filePicker = _serviceProvider.filePickerService ?: return@launch
            val result = filePicker.requestFile(FilePickerType.RESTORE_FILE) ?: return@launch
            handlePickedRestoreFile(result as Result)
        }
    }


    /**
     * Turning the option off needs no checks. Turning it on first requires premium, then a valid
     * path. Without a valid path the toggle stays off and path selection starts; that selection
     * leads to the backup dialog, not to enabling the toggle.
     */
    fun onAutoBackupChanged() {
        if (_backupStates.backupAutomatically) {
            _backupStates.backupAutomatically = false
            autobackup.value = false
        } else {
            if (!_billingService.isPremium()) {
                showPurchaseDialog.value = true
                return
            }
            if (_backupStates.isBackupPathValid()) {
                autobackup.value = true
                _backupStates.backupAutomatically = true
            } else {
                selectBackupPath()
            }
        }
    }

    fun onDialogForDetachingFromGoogleDriveDismissed() {
        scope.launch {
            val signedAccount = _googleDriveSigner.getSignedAccount()
            // Sign-out happens only for a non-empty signed account. It also needs an authorization
            // request, because GoogleSignOutInputInfo is built from it.
            if (signedAccount is Success && (signedAccount.value as UserInformation).isNotEmpty()) {
                val authorizationRequest = _googleDriveSigner.getAuthorizationRequest()
                if (authorizationRequest !is Success) return@launch
                val inputInfo = GoogleSignOutInputInfo(
                    _googleDriveSigner.accessType,
                    authorizationRequest.value as AuthorizationRequest
                )
                _useCasesProvider.googleDrive.googleSignOut.execute(inputInfo)
                // The same toast used for restore results is reused to report a successful
                // sign-out, with RestoreBackupResultType.SUCCESS.
                toastRestoreBackup.show(Success(RestoreBackupResultType.SUCCESS))
            }
        }
    }

    fun onBackupAcceptPressed() {
        // Runs on Dispatchers.Default. The progress dialog is shown before the backup and hidden
        // after it for either outcome.
        scope.launch(Dispatchers.Default) {
            backupProgressDialog.show()
            // Names the file from the current date in the pattern yyyy_MM_dd(HH_mm_ss), followed
            // by a dot and the LXB extension.
            val fileName = "${DateFormat.format("yyyy_MM_dd(HH_mm_ss)", currentDate())}" +
                    ".${FileType.LXB.fileExt}"
            val backupResults = _useCasesProvider.database.backup.execute(fileName)
            if (backupResults is Success) {
                onBackupFinished(fileName)
            }
            // A result that is neither Success nor FailureResult shows no dialog.
            if (backupResults is FailureResult) {
                backupErrorDialog.show(backupResults.error)
            }
            backupProgressDialog.hide()
        }
    }

    fun onBackupPathPressed() {
        selectBackupPath()
    }

    fun onRestoreInfoDialogAcceptPress() {
        performRestoreBackup()
    }

    fun onRestoreBackupFinished(result: Result) {
        scope.launch {
            // After a successful restore a signed-in Google account is offered to be detached
            if (result is Success && result.value == RestoreBackupResultType.SUCCESS) {
                // On a successful restore, a non-empty signed account gets the detach dialog
                // instead of the toast. If getSignedAccount is not a Success, nothing is shown.
                val signedAccount = _googleDriveSigner.getSignedAccount()
                if (signedAccount is Success) {
                    if ((signedAccount.value as UserInformation).isNotEmpty()) {
                        showDialogForDetachingFromGoogleDrive.signal()
                    } else {
                        toastRestoreBackup.show(result)
                    }
                }
            }
            // A Success whose value is not SUCCESS falls through both branches and shows nothing.
            if (result is FailureResult) {
                toastRestoreBackup.show(result)
            }
        }
    }

    fun onBackupPathSelection(path: String?) {
        // Rebuilds the info from BackupStates, not from the given path, and then retries the
        // backup flow.
        backupInformation.value = currentBackupInformation()
        onBackupPressed()
    }

    // Private --

    private suspend fun handlePickedRestoreFile(result: Result) {
        // A null FileInformation is ignored. Any type other than LXB only raises the wrong-file
        // toast.
        if (result is Success) {
            (result.value as FileInformation?)?.let {
                if (it.fileType != FileType.LXB) {
                    toastWrongRestoreFile.show()
                } else {
                    val restoreBackupService = _serviceProvider.restoreBackupService
                    // A missing restore service or a null restore result skips
                    // onRestoreBackupFinished, so no toast or dialog appears.
                    restoreBackupService?.restoreBackup(it)?.let { result ->
                        onRestoreBackupFinished(result as Result)
                    }
                }
            }
        }
        if (result is FailureResult) {
            // When the failure has no throwable, an Exception is made from the message so the
            // logger always gets one.
            val th = result.error.throwable
            _log.error(result.error.message, th ?: Exception(result.error.message))
        }
    }

    private fun selectBackupPath() {
        scope.launch {
            val writableLocalPathPicker = _serviceProvider.writableLocalPathPicker ?: return@launch
            val result = writableLocalPathPicker.pick(true) ?: return@launch
            if (result is Success) {
                (result.value as Uri?)?.let {
                    // The Uri is stored for BACKUP mode before onBackupPathSelection rebuilds
                    // backupInformation and re-checks the path.
                    _transferHelper.setPath(TransferMode.BACKUP, it)
                    onBackupPathSelection(it.path)
                }
            }
            // A failed pick is only logged; the user sees no dialog.
            if (result is FailureResult) {
                val th = result.error.throwable
                _log.error(result.error.message, th ?: Exception(result.error.message))
            }
        }
    }

    private fun onBackupFinished(backedFile: String) {
        // The timestamp is saved before the snapshot is rebuilt, so the refreshed info carries the
        // new backup time.
        _backupStates.lastBackupDateInMillis = currentTimeMillis()
        backupInformation.value = currentBackupInformation()
        backupDoneDialog.show(backedFile)
    }

    /**
     * Reads all four values from BackupStates at call time, including the validity check.
     */
    private fun currentBackupInformation() = BackupInformation(
        _backupStates.lastBackupDateInMillis,
        _backupStates.backupPath,
        _backupStates.readableBackupPath,
        _backupStates.isBackupPathValid()
    )
}
