/*
 * Lists the internal backup files, restores a chosen one into the open database, and then may sign
 * the user out of Google Drive. getRecoveryFiles builds the list, onRecoveryFilesPressed shows it,
 * onRecoveryFileSelected stores the pick and asks for confirmation, and onAcceptBackupFileSelected
 * runs restoreBackup in the view model scope. _selectedRecoveryFile is the state shared by these
 * steps, so a file must be selected before acceptance does anything. After a successful restore,
 * the signed-in account decides between showing the detach dialog and going straight to the
 * sign-out path, which ends with a DONE toast and a close signal.
 */
package com.syladex.fc.app_settings.dialogs.viewmodels

import U2.Clock
import app.util2.Logger
import U2.SignerResult
import androidx.core.net.toUri
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.syladex.fc.app_settings.models.AppSettingsModel
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.data.gdrive.signers.GoogleSigner
import com.syladex.fc.data.importer.LXFImporter
import com.syladex.fc.data.interfaces.IImporter
import com.syladex.fc.data.value_objects.UserInformation
import com.syladex.fc.domain.interfaces.StreamHelper
import com.syladex.fc.domain.providers.use_cases.UseCasesProvider
import com.syladex.fc.domain.services.InternalFolderBackupService
import com.syladex.fc.domain.value_objects.input_infos.GoogleSignOutInputInfo
import com.syladex.fc.helpers.ImporterHelper
import com.syladex.fc.infrastructure.services.FileService
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.models.DatabaseModel
import com.syladex.fc.mvp.properties.ReplayedLiveProperty
import com.syladex.fc.mvp.properties.SignalProperty
import com.syladex.fc.mvp.properties.SimpleSignalProperty
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SynchronizationRecoveryViewModel(
    databaseModel: DatabaseModel,
    internalFolderBackupService: InternalFolderBackupService,
    streamHelper: StreamHelper,
    fileService: FileService,
    appSettingsModel: AppSettingsModel,
    useCasesProvider: UseCasesProvider,
    log: Logger,
    googleSigner: GoogleSigner,
    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {

    /**
     * Toasts chosen from the importer result; NONE and FILE_WRONG_OR_CORRUPTED both map to
     * FILE_WRONG_OR_CORRUPTED.
     */
    enum class ToastType {
        DONE,
        FILE_WRONG_OR_CORRUPTED,
        NOT_ALL_PARAMETERS_SET
    }


    /**
     * One listed backup; name, date and size may hold fallback values when reading the file threw.
     */
    data class RecoveryFileInformation(
        val filename: String,
        val lastModified: Long,
        val fileSize: Long,
        val file: File
    )

    /**
     * Set by onRecoveryFileSelected and cleared when the menu opens and after every restore
     * attempt; while null, onAcceptBackupFileSelected does nothing.
     */
    private var _selectedRecoveryFile: RecoveryFileInformation? = null

    private val _databaseModel: DatabaseModel = databaseModel
    private val _internalFolderBackupBeforeSyncService: InternalFolderBackupService =
        internalFolderBackupService
    private val _streamHelper: StreamHelper = streamHelper
    private val _fileService: FileService = fileService
    private val _appSettingsModel: AppSettingsModel = appSettingsModel
    private val _googleDriveSigner: GoogleSigner = googleSigner
    private val _useCasesProvider: UseCasesProvider = useCasesProvider
    private val _log: Logger = log

    /**
     * Filled during construction, so this declaration must stay below
     * _internalFolderBackupBeforeSyncService or the service would still be null when
     * getRecoveryFiles runs.
     */
    val recoveryLabel = ReplayedLiveProperty<List<RecoveryFileInformation>>(_scope, getRecoveryFiles())
    val showRecoveryFilesMenu = SignalProperty<List<RecoveryFileInformation>>(_scope)
    val showDialogRestoreFromBackup = SimpleSignalProperty(_scope)
    val progressDialogSignal = SignalProperty<Boolean>(_scope)
    val showToastSignal = SignalProperty<ToastType>(_scope)
    val showDialogForDetachingFromGoogleDrive = SimpleSignalProperty(_scope)
    val closeSignal = SimpleSignalProperty(_scope)

    override fun onInit() {
    }

    override fun onReset() {
    }

    // Returns the getter's value, or the default if reading it throws
    private fun <T> getProperty(getter: () -> T, onExceptionDefaultValue: T): T {
        return try {
            getter()
        } catch (e: Exception) {
            // Only Exception subclasses are caught; Errors still propagate.
            onExceptionDefaultValue
        }
    }

    /**
     * Builds a fresh list on each call, one entry per file in the service's order; an unreadable
     * name becomes "unknown file", an unreadable length 0.
     */
    private fun getRecoveryFiles(): List<RecoveryFileInformation> {
        val list: MutableList<RecoveryFileInformation> = mutableListOf()
        for (file in _internalFolderBackupBeforeSyncService.getFiles()) {
            val filename: String =
                getProperty(getter = { file.getName() }, onExceptionDefaultValue = "unknown file")
            // The fallback time is read from the clock for every file before getProperty runs,
            // even when lastModified succeeds.
            val lastModified: Long = getProperty(
                getter = { file.lastModified() },
                onExceptionDefaultValue = Clock.instance().now().time
            )
            val size: Long =
                getProperty(getter = { file.length() }, onExceptionDefaultValue = 0L)
            list.add(RecoveryFileInformation(filename, lastModified, size, file))
        }
        return list
    }

    private fun onAfterSuccessfulRecovering() {
        scope@ _scope.launch {
            val signedAccountResult: SignerResult<UserInformation> =
                _googleDriveSigner.getSignedAccount()
            // If the account cannot be read, nothing follows: no toast, no close.
            if (signedAccountResult is SignerResult.Success<UserInformation>) {
                val userConnectedInfo: UserInformation = signedAccountResult.value
                // Offer detaching from Google Drive only while an account is signed in
                if (userConnectedInfo.isNotEmpty()) {
                    showDialogForDetachingFromGoogleDrive.signal()
                } else {
                    // With no account there is nothing to detach, so the dismissal handler runs at
                    // once and shows DONE and closes.
                    onDialogForDetachingFromGoogleDriveDismissed()
                }
            }
        }
    }

    /**
     * Starts from FILE_WRONG_OR_CORRUPTED, so a missing database or an exception thrown before
     * importDB returns yields that result.
     */
    private fun restoreBackup(file: File): IImporter.Result {
        var iImporterResult: IImporter.Result = IImporter.Result.FILE_WRONG_OR_CORRUPTED
        val importer: LXFImporter = LXFImporter(_streamHelper, _fileService)
        try {
            // The inner try logs failures; the outer finally closes the importer and hides the
            // progress dialog even on the early return below.
            try {
                progressDialogSignal.signal(true)
                val entireDatabase: IEntireDataBase? = _databaseModel.databaseList.getEntireDataBase()
                if (entireDatabase == null) {
                    _log.error("restoreBackup database is null", Exception("restoreBackup database is null"))
                    return iImporterResult
                }
                importer.entireDatabase = entireDatabase
                iImporterResult = importer.importDB(file.toUri())

                // A DONE from importDB is confirmed by ImporterHelper.importFile, whose false
                // gives FILE_WRONG_OR_CORRUPTED; any other importDB result, such as
                // NOT_ALL_PARAMETERS_SETTED, is returned unchanged.
                if (iImporterResult == IImporter.Result.DONE) {
                    iImporterResult = if (ImporterHelper.importFile(importer, entireDatabase, true, true)) {
                        IImporter.Result.DONE
                    } else {
                        IImporter.Result.FILE_WRONG_OR_CORRUPTED
                    }
                }
            } catch (e: Exception) {
                _log.error("restoreBackup for file ${file.name}", e)
            }
        } finally {
            importer.close()
            progressDialogSignal.signal(false)
        }
        return iImporterResult
    }

    fun onDestroy() {
        reset()
    }

    fun onStart() {
        // Re-reads the backup folder on each start so files added or removed while stopped are
        // shown.
        recoveryLabel.value = getRecoveryFiles()
    }

    fun onStop() {}

    fun onCreate() {
        init()
    }

    fun onPositiveButtonPressed() {
        closeSignal.signal()
    }

    /**
     * Also reached from onAfterSuccessfulRecovering; it re-reads the account itself. If the
     * authorization request fails, sign-out is skipped but the DONE toast and close still follow.
     */
    fun onDialogForDetachingFromGoogleDriveDismissed() {
        _scope.launch {
            val signedAccountResult: SignerResult<UserInformation> =
                _googleDriveSigner.getSignedAccount()
            if (signedAccountResult !is SignerResult.Success<UserInformation>) return@launch
            val userConnectedInfo: UserInformation = signedAccountResult.value
            // An empty UserInformation means no account is signed in, so there is nothing to sign
            // out of.
            if (!userConnectedInfo.isNotEmpty()) {
                showToastSignal.signal(ToastType.DONE)
                closeSignal.signal()
                return@launch
            }
            val authorizationRequestResult: SignerResult<AuthorizationRequest?> =
                _googleDriveSigner.getAuthorizationRequest()
            if (authorizationRequestResult is SignerResult.Success<AuthorizationRequest?>) {
                val authorizationRequest: AuthorizationRequest? = authorizationRequestResult.value
                val googleSignOut = _useCasesProvider.remote.getGoogleSignOut()
                val googleSignOutInputInfo =
                    GoogleSignOutInputInfo(_googleDriveSigner.getAccessType(), authorizationRequest)
                googleSignOut.execute(googleSignOutInputInfo)
                // The settings model is told to finish the synchronization dialog only after
                // sign-out has run.
                _appSettingsModel.finishSynchronizationDialog.signal()
            }
            showToastSignal.signal(ToastType.DONE)
            closeSignal.signal()
        }
    }

    fun onRecoveryFilesPressed() {
        // Any earlier pick is dropped; with no backups no menu is shown.
        _selectedRecoveryFile = null
        val list: List<RecoveryFileInformation> = getRecoveryFiles()
        if (list.isNotEmpty()) {
            showRecoveryFilesMenu.signal(list)
        }
    }

    fun onRecoveryFileSelected(recoveryFile: RecoveryFileInformation) {
        _selectedRecoveryFile = recoveryFile
        showDialogRestoreFromBackup.signal()
    }

    fun onAcceptBackupFileSelected() {
        if (_selectedRecoveryFile != null) {
            // The restore runs inside the view model scope; the selection is cleared after the
            // attempt whatever the result.
            _scope.launch {

                val iImporterResult: IImporter.Result =
                    restoreBackup(_selectedRecoveryFile!!.file)
                when (iImporterResult) {
                    IImporter.Result.DONE -> {
                        onAfterSuccessfulRecovering()
                    }

                    IImporter.Result.FILE_WRONG_OR_CORRUPTED, IImporter.Result.NONE -> {
                        showToastSignal.signal( ToastType.FILE_WRONG_OR_CORRUPTED )
                    }

                    IImporter.Result.NOT_ALL_PARAMETERS_SETTED -> {
                        showToastSignal.signal( ToastType.NOT_ALL_PARAMETERS_SET )
                    }
                }
                _selectedRecoveryFile = null
            }
        }
    }

}
