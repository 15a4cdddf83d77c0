/*
 * Lists the backup files kept in an internal folder, restores the database from the one the user
 * picks, and then handles detaching from Google Drive. Opening the menu builds the file list,
 * picking a file stores it and asks for confirmation, and accepting runs restoreBackup in the view
 * model scope. The importer result becomes either an error toast or the post-restore step, which
 * checks the signed Google account and either shows the detach dialog or goes straight to sign-out
 * and close. The selected file is state shared between these calls. Opening the menu clears it,
 * and it is cleared again after every restore attempt.
 */
package com.syladex.fc.presentation.features.app_settings.dialogs.viewmodels

import app.util2.FailureResult
import app.util2.Logger
import app.util2.Success
import app.util2.getEpochDate
import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.properties.ReplayedLiveProperty
import com.syladex.fc.app.properties.SignalProperty
import com.syladex.fc.app.properties.SimpleSignalProperty
import com.syladex.fc.data.models.DatabaseModel
import com.syladex.fc.domain.entities.UserInformation
import com.syladex.fc.domain.interfaces.StreamHelper
import com.syladex.fc.domain.providers.use_cases.UseCasesProvider
import com.syladex.fc.domain.services.files.InternalFolderBackupService
import com.syladex.fc.domain.services.google_drive.signers.GoogleSigner
import com.syladex.fc.domain.use_cases.import_export.RestoreFromFileUseCase
import com.syladex.fc.domain.value_objects.input_infos.GoogleSignOutInputInfo
import com.syladex.fc.infrastructure.helpers.data_transfer.importing.IImporter
import com.syladex.fc.infrastructure.helpers.data_transfer.importing.LXFImporter
import com.syladex.fc.infrastructure.services.FileService
import com.syladex.fc.presentation.mediators.ApplicationMediator
import androidx.documentfile.provider.DocumentFile
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SynchronizationRecoveryViewModel(
    databaseModel: DatabaseModel,
    internalFolderBackupService: InternalFolderBackupService,
    streamHelper: StreamHelper,
    fileService: FileService,
    applicationMediator: ApplicationMediator,
    useCasesProvider: UseCasesProvider,
    log: Logger,
    googleSigner: GoogleSigner,
    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {

    /**
     * One row of the recovery menu. The filename, lastModified and fileSize values may be fallback
     * values when reading them from the file threw.
     */
    data class RecoveryFileInformation(
        val filename: String,
        val lastModified: Long,
        val fileSize: Long,
        val file: File
    )

    /**
     * Set by onRecoveryFileSelected and read by onAcceptBackupFileSelected. While it is null,
     * accepting does nothing.
     */
    private var _selectedRecoveryFile: RecoveryFileInformation? = null


    private val    _databaseModel = databaseModel
    private val    _internalFolderBackupBeforeSyncService = internalFolderBackupService
    private val    _streamHelper = streamHelper
    private val    _fileService = fileService
    private val    _applicationMediator = applicationMediator
    private val    _googleDriveSigner = googleSigner
    private val    _useCasesProvider = useCasesProvider
    private val    _log = log

    enum class ToastType {
        DONE,
        FILE_WRONG_OR_CORRUPTED,
        NOT_ALL_PARAMETERS_SET
    }

    //exported
    val recoveryLabel = ReplayedLiveProperty(scope, getRecoveryFiles())

    /**
     * Carries the current file list to the UI whenever the recovery menu should open.
     */
    val showRecoveryFilesMenu = SignalProperty<List<RecoveryFileInformation>>(scope)
    val showDialogRestoreFromBackup = SimpleSignalProperty(scope)
    /**
     * Sent true when a restore begins and false from its finally block, so the progress dialog is
     * hidden on every outcome.
     */
    val progressDialogSignal = SignalProperty<Boolean>(scope)
    val showToastSignal = SignalProperty<ToastType>(scope)
    val showDialogForDetachingFromGoogleDrive = SimpleSignalProperty(scope)

    val closeSignal = SimpleSignalProperty(scope)
    //end exported


    // Returns the getter's value, or the default if reading it fails
    private fun <T> getProperty(getter: () -> T, defaultValue: T): T {
        // Any exception from the getter is swallowed, so a single unreadable file attribute cannot
        // break building the whole list.
        return try {
            getter()
        } catch (e: Exception) {
            defaultValue
        }
    }

    /**
     * Each file becomes one entry. A failed name read gives "unknown file", a failed timestamp
     * read gives the getEpochDate time, and a failed size read gives 0.
     */
    private fun getRecoveryFiles(): List<RecoveryFileInformation> {
        return _internalFolderBackupBeforeSyncService.getFiles().map { file ->
            RecoveryFileInformation(
                filename = getProperty({ file.name }, "unknown file"),
                lastModified = getProperty({ file.lastModified() }, getEpochDate().time),
                fileSize = getProperty({ file.length() }, 0),
                file = file
            )
        }
    }

    override fun onInit() {
    }

    override fun onReset() {
    }

    fun onStart() {
        // Rebuilds the list on every start, so backups written since the view model was created
        // appear.
        recoveryLabel.value = getRecoveryFiles()
    }

    fun onDestroy() {
        reset()
    }

    fun onStop() {
    }

    fun onCreate() {
        init()
    }

    fun onDialogForDetachingFromGoogleDriveDismissed() {
        scope.launch {
            // Only a Success result continues. Any other result shows no toast and sends no close
            // signal.
            when (val signedAccount = _googleDriveSigner.getSignedAccount()) {
                is Success -> {
                    (signedAccount.value as UserInformation).let { signedUserAccount ->
                        if (signedUserAccount.isNotEmpty()) {
                            // The authorization request is needed to build the sign-out input. If
                            // it is not a Success, sign-out is skipped, but the DONE toast and
                            // close below still run.
                            val signInRequest = _googleDriveSigner.getAuthorizationRequest()
                            when(signInRequest) {
                                is Success -> {
                                    val googleSignOut = _useCasesProvider.googleDrive.googleSignOut
                                    val inputInfo = GoogleSignOutInputInfo(
                                        _googleDriveSigner.accessType,
                                        signInRequest.value as com.google.android.gms.auth.api.identity.AuthorizationRequest
                                    )
                                    googleSignOut.execute(inputInfo)
                                    // Told only after a sign-out was executed.
                                    _applicationMediator.finishSynchronizationDialog.signal()
                                }
                                else -> {}
                            }
                        }
                        // Also reached when the account is empty, which is the path
                        // onAfterSuccessfulRecovering takes for a user who is not signed in.
                        showToastSignal.signal(ToastType.DONE)
                        closeSignal.signal()
                    }
                }
                else -> {}
            }
        }
    }

    private fun onAfterSuccessfulRecovering() {
        scope.launch {
            when (val signedAccount = _googleDriveSigner.getSignedAccount()) {
                is Success -> {
                    (signedAccount.value as UserInformation).let { signedUserAccount ->
                        if (signedUserAccount.isNotEmpty()) {
                            // The UI is expected to call
                            // onDialogForDetachingFromGoogleDriveDismissed when this dialog
                            // closes, which performs the sign-out.
                            showDialogForDetachingFromGoogleDrive.signal()
                        } else {
                            onDialogForDetachingFromGoogleDriveDismissed()
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * The result starts as FILE_WRONG_OR_CORRUPTED, so an exception anywhere below returns that
     * value. Only when importDB returns DONE does the restore use case run with the importer and
     * database. Its Success keeps DONE, and its FailureResult turns the result back into
     * FILE_WRONG_OR_CORRUPTED.
     */
    private suspend fun restoreBackup(file: File): IImporter.Result = com.syladex.fc.infrastructure.helpers.data_transfer.importing.LXFImporter(_streamHelper, _fileService).let { importer ->
        var result: IImporter.Result = IImporter.Result.FILE_WRONG_OR_CORRUPTED
        try {
            progressDialogSignal.signal(true)
            _databaseModel.database.let { database ->
                importer.setEntireDatabase(database)

                result = importer.importDB(DocumentFile.fromFile(file))
                if (result == IImporter.Result.DONE) {
                    _useCasesProvider.importExport.restoreFromFile.execute(
                        RestoreFromFileUseCase.InputInfo(
                            importer,
                            database,
                            true
                        )
                    ).let { r ->
                        result = when (r) {
                            is Success -> IImporter.Result.DONE
                            is FailureResult -> IImporter.Result.FILE_WRONG_OR_CORRUPTED
                        }
                    }
                }
            }
        } catch (e: Exception) {
            _log.error("restoreBackup for file ${file.name}", e)
        } finally {
            // Runs whether the import succeeded, failed or threw, so the importer is closed on
            // every path.
            importer.close()
            progressDialogSignal.signal(false)
        }
        result
    }

    fun onRecoveryFileSelected(recoveryFile: RecoveryFileInformation) {
        _selectedRecoveryFile = recoveryFile
        showDialogRestoreFromBackup.signal()
    }

    fun onRecoveryFilesPressed() {
        // Any earlier choice is dropped. When no backup files exist, no menu signal is sent at
        // all.
        _selectedRecoveryFile = null
        getRecoveryFiles().let {
            if (it.isNotEmpty()) {
                showRecoveryFilesMenu.signal(it)
            }
        }
    }

    fun onAcceptBackupFileSelected() {
        if (_selectedRecoveryFile != null) {
            scope.launch {
                // DONE moves on to the Google account check, and every other result becomes a
                // toast.
                when (restoreBackup(_selectedRecoveryFile!!.file)) {
                    IImporter.Result.DONE -> {
                        onAfterSuccessfulRecovering()
                    }
                    // NONE is reported to the user the same way as a damaged file.
                    IImporter.Result.NONE,
                    IImporter.Result.FILE_WRONG_OR_CORRUPTED -> showToastSignal.signal(ToastType.FILE_WRONG_OR_CORRUPTED)
                    IImporter.Result.NOT_ALL_PARAMETERS_SETTED -> showToastSignal.signal(ToastType.NOT_ALL_PARAMETERS_SET)
                }
                // Cleared after every outcome, so a second accept needs a fresh selection.
                _selectedRecoveryFile = null
            }
        }
    }

    fun onPositiveButtonPressed() {
        // Only closes the dialog and does not touch the selection or any restore.
        closeSignal.signal()
    }
}
