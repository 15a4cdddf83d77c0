/*
 * Runs the backup settings screen: the view calls the on* handlers, which read and write
 * BackupStates, check premium status, launch pickers and backup, restore or sign-out work, and
 * report back through the observable dialog, toast and data properties declared below.
 * BackupStates is the shared state; backupInformation is a snapshot of it, rebuilt by
 * buildBackupInformation after each change to the backup date or path. onCreate must run first so
 * that init() calls onInit and fills the properties; onDestroy calls reset(). Asynchronous steps
 * are launched on get_scope(), so they run only while that scope is active.
 */
package com.syladex.fc.app_settings.viewmodels

import U2.b_2
import app.util2.Logger as c_2
import U2.e_2
import U2.f_2

import W4.K_2
import W4.Z_2

import com.syladex.fc.data.TransferCommonHelper
import com.syladex.fc.data.TransferMode
import com.syladex.fc.data.gdrive.signers.GoogleSigner
import com.syladex.fc.data.path.FileType
import com.syladex.fc.domain.enums.FilePickerType
import com.syladex.fc.domain.providers.use_cases.UseCasesProvider
import com.syladex.fc.domain.states.BackupStates
import com.syladex.fc.domain.value_objects.input_infos.GoogleSignOutInputInfo
import com.syladex.fc.infrastructure.enums.RestoreBackupResultType
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.mvp.properties.ReplayedLiveProperty
import com.syladex.fc.mvp.properties.SimpleSignalProperty
import com.syladex.fc.mvp.providers.services.ServicesProvider
import com.syladex.fc.mvp.states.ExtendedVisibleState
import com.syladex.fc.mvp.states.VisibleState

import kotlinx.coroutines.launch

/**
 * The constructor arguments are only stored in private fields; parentCoroutineScope goes to the
 * ViewModel base, whose get_scope() backs every property and every launched coroutine.
 */
class BackupSettingsViewModel(
    servicesProvider: ServicesProvider,
    backupStates: BackupStates,
    googleSigner: GoogleSigner,
    useCasesProvider: UseCasesProvider,
    log: c_2,
    parentCoroutineScope: K_2
) : ViewModel(parentCoroutineScope) {

    private val _serviceProvider = servicesProvider
    private val _backupStates = backupStates
    private val _googleDriveSigner = googleSigner
    private val _useCasesProvider = useCasesProvider
    private val _log = log

    /**
     * Read once at construction, so every premium check in onAutoBackupChanged goes to this same
     * service instance.
     */
    private val _billingService = _serviceProvider.billingService

    val showPurchaseDialog = LiveProperty(this.get_scope(), false)
    val backupInfoDialog = VisibleState(this.get_scope())
    val showRestoreBackupInfoDialog = LiveProperty(this.get_scope(), false)
    val backupDoneDialog = ExtendedVisibleState<String>(this.get_scope())
    val showDialogForDetachingFromGoogleDrive = SimpleSignalProperty(this.get_scope())
    /**
     * Stays null until onInit sets the first snapshot.
     */
    val backupInformation = ReplayedLiveProperty<BackupInformation>(this.get_scope(), null)
    val autobackup = ReplayedLiveProperty<Boolean>(this.get_scope(), false)

    val backupErrorDialog = ExtendedVisibleState<e_2>(this.get_scope())
    val backupProgressDialog = VisibleState(this.get_scope())
    val toastRestoreBackup = ExtendedVisibleState<f_2>(this.get_scope())
    val toastWrongRestoreFile = VisibleState(this.get_scope())

    /**
     * Seeds the screen from the stored state: the backup snapshot and the current automatic-backup
     * flag.
     */
    override fun onInit() {
        backupInformation.setValue(buildBackupInformation())
        autobackup.setValue(_backupStates.backupAutomatically)
    }

    override fun onReset() {
    }

    fun onCreate() {
        init()
    }

    fun onStart() {
    }

    fun onStop() {
    }

    fun onDestroy() {
        reset()
    }

    /**
     * Turning the switch off always succeeds. Turning it on needs premium status and a valid
     * backup path: a non-premium user gets the purchase dialog, and a premium user with no valid
     * path gets the path picker, with the flag left false in both cases.
     */
    fun onAutoBackupChanged() {
        if (!_backupStates.backupAutomatically) {
            if (_billingService.isPremium()) {
                if (_backupStates.isBackupPathValid()) {
                    autobackup.setValue(true)
                    _backupStates.backupAutomatically = true
                } else {
                    selectBackupPath()
                }
            } else {
                showPurchaseDialog.setValue(true)
            }
        } else {
            _backupStates.backupAutomatically = false
            autobackup.setValue(false)
        }
    }

    /**
     * With no valid path, the picker opens instead; choosing a path comes back through
     * onBackupPathSelection, which calls this method again.
     */
    fun onBackupPressed() {
        val isPathValid = _backupStates.isBackupPathValid()
        if (isPathValid) {
            backupInfoDialog.show()
        } else {
            selectBackupPath()
        }
    }

    fun onBackupAcceptPressed() {
        // Runs on the dispatcher from Z_2.a(), and the progress dialog stays visible for the whole
        // call to the backup use case.
        get_scope().launch(Z_2.a()) {
            backupProgressDialog.show()
            // The same filename string is passed to the backup use case and then shown in the done
            // dialog, so the user sees the exact name that was written.
            val filename = "${b_2.j(b_2.x())}.${FileType.LXB.fileExt}"
            val resBackup = _useCasesProvider.database.backup.execute(filename)
            when (resBackup) {
                is f_2.c_2 -> {
                    onBackupFinished(filename)
                }

                is f_2.b_2 -> {
                    backupErrorDialog.show(resBackup.a())
                }
            }
            // Reached after either result branch, so the progress dialog closes on both success
            // and error.
            backupProgressDialog.hide()
        }
    }

    fun onBackupPathPressed() {
        selectBackupPath()
    }

    /**
     * The path argument is not read here; the snapshot is rebuilt from _backupStates, and
     * onBackupPressed then opens the info dialog, or the picker again if the path is still
     * invalid.
     */
    fun onBackupPathSelection(path: String?) {
        backupInformation.setValue(buildBackupInformation())
        onBackupPressed()
    }

    fun onRestoreBackupPressed() {
        showRestoreBackupInfoDialog.setValue(true)
    }

    fun onRestoreInfoDialogAcceptPress() {
        performRestoreBackup()
    }

    /**
     * Signs out only when a signed account exists with a non-empty value and an authorization
     * request is obtained; the success toast is shown after the sign-out use case has been
     * executed.
     */
    fun onDialogForDetachingFromGoogleDriveDismissed() {
        get_scope().launch {
            val authorizationUser = _googleDriveSigner.getSignedAccount()
            if (authorizationUser is f_2.c_2 && authorizationUser.a().isNotEmpty()) {
                val contOfClearCache = _googleDriveSigner.getAuthorizationRequest()
                if (contOfClearCache is f_2.c_2) {
                    _useCasesProvider.remote.googleSignOut.execute(GoogleSignOutInputInfo(_googleDriveSigner.accessType, contOfClearCache.a()))
                    toastRestoreBackup.show(f_2.g(RestoreBackupResultType.SUCCESS))
                }
            }
        }
    }

    private fun selectBackupPath() {
        get_scope().launch {
            // A missing picker service ends the coroutine without any feedback; a result with a
            // null value in the first branch does nothing either.
            val res = _serviceProvider.writableLocalPathPicker?.pick(true) ?: return@launch
            when (res) {
                is f_2.c_2 -> {
                    res.a()?.run {
                        TransferCommonHelper.setPath(TransferMode.BACKUP, this)
                        onBackupPathSelection(this.path)
                    }
                }

                is f_2.b_2 -> {
                    val err = res.a()
                    // When the error carries no cause, a new Exception built from its message is
                    // logged so that a throwable is always passed.
                    _log.error(err.a(), err.b() ?: Exception(err.a()))
                }
            }
        }
    }

    private fun performRestoreBackup() {
        get_scope().launch {
            // A missing file picker service ends the coroutine silently.
            val filePath = _serviceProvider.filePickerService?.requestFile(FilePickerType.RESTORE_FILE) ?: return@launch
            when (filePath) {
                is f_2.c_2 -> {
                    filePath.a()?.run {
                        // only backup files can be restored
                        if (this.fileType != FileType.LXB) {
                            toastWrongRestoreFile.show()
                            return@launch
                        }
                        // If restoreBackupService is null, no result is produced and
                        // onRestoreBackupFinished is never called.
                        _serviceProvider.restoreBackupService?.restoreBackup(this)?.also {
                            onRestoreBackupFinished(it)
                        }
                    }
                }

                is f_2.b_2 -> {
                    val err = filePath.a()
                    _log.error(err.a(), err.b() ?: Exception(err.a()))
                }
            }
        }
    }

    private fun onBackupFinished(backedFile: String) {
        // Stores the time from b_2.y() before rebuilding the snapshot, so the new backup date
        // shows on screen.
        _backupStates.lastBackupDateInMillis = b_2.y()
        backupInformation.setValue(buildBackupInformation())
        backupDoneDialog.show(backedFile)
    }

    /**
     * A successful restore with a non-empty signed account raises the detach dialog, and that
     * dialog's dismissal handler later shows the success toast; with an empty account the toast
     * shows at once. Results in the error branch go straight to the toast.
     */
    fun onRestoreBackupFinished(result: f_2) {
        get_scope().launch {
            when (result) {
                is f_2.c_2 -> {
                    if (result.a() == RestoreBackupResultType.SUCCESS) {
                        val authorizationUser = _googleDriveSigner.getSignedAccount()
                        if (authorizationUser is f_2.c_2) {
                            if (authorizationUser.a().isNotEmpty()) {
                                showDialogForDetachingFromGoogleDrive.signal()
                            } else {
                                toastRestoreBackup.show(result)
                            }
                        }
                    }
                }

                is f_2.b_2 -> {
                    toastRestoreBackup.show(result)
                }
            }
        }
    }

    /**
     * Reads all four values from _backupStates each time it is called, so every caller gets the
     * current state.
     */
    private fun buildBackupInformation(): BackupInformation =
        BackupInformation(
            _backupStates.lastBackupDateInMillis,
            _backupStates.backupPath,
            _backupStates.readableBackupPath,
            _backupStates.isBackupPathValid()
        )

    /**
     * A data class, so equality compares all four fields.
     */
    data class BackupInformation(
        val lastTimeInMillis: Long,
        val path: String?,
        val readablePath: String?,
        val isPathValid: Boolean,
    )
}
