/*
 * Restores the database from the newest internal backup file after a failed synchronization. An
 * LXF importer reads the backup into the database, and when that import reports DONE,
 * RestoreFromFileUseCase runs with the same importer. The call returns Success only when the
 * import reported DONE and no exception followed. The importer is closed on every path, after the
 * import and restore steps.
 */
package com.syladex.fc.domain.use_cases.database

import com.syladex.fc.app.base.BaseUseCase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.domain.interfaces.StreamHelper
import com.syladex.fc.domain.services.files.InternalFolderBackupService
import com.syladex.fc.domain.use_cases.import_export.RestoreFromFileUseCase
import com.syladex.fc.infrastructure.helpers.data_transfer.importing.IImporter
import com.syladex.fc.infrastructure.helpers.data_transfer.importing.LXFImporter
import com.syladex.fc.infrastructure.services.FileService
import androidx.documentfile.provider.DocumentFile
import kotlinx.coroutines.CoroutineScope
import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Logger
import app.util2.Result
import app.util2.Success

class RestoreDatabaseAfterFailureSynchronization(
    private val _entireDataBase: IEntireDataBase,
    private val _internalFolderBackupService: InternalFolderBackupService,
    private val _restoreFromFileUseCase: RestoreFromFileUseCase,
    private val _streamHelper: StreamHelper,
    private val _fileService: FileService,
    private val _log: Logger,
    parentCoroutineScope: CoroutineScope,
) : BaseUseCase<Result>(parentCoroutineScope) {
    override val TAG: String
        get() = "RecoveryDatabaseAfterFailureSynchronization"

    override suspend fun invoke(): Result {
        // Starts as a failure, so a missing backup file returns a failure without attempting any
        // import.
        var importerResult: IImporter.Result = IImporter.Result.FILE_WRONG_OR_CORRUPTED
        val importer = LXFImporter(_streamHelper, _fileService)

        try {
            importer.setEntireDatabase(_entireDataBase)
            val lastBackupFile = _internalFolderBackupService.getLastBackupFile()
            if (lastBackupFile.exists()) {
                importerResult = importer.importDB(DocumentFile.fromFile(lastBackupFile))

                // The restore step runs only after a complete import and receives the same
                // importer, which is still open at this point.
                if (importerResult === IImporter.Result.DONE) {
                    val restoreInputInfo =
                        RestoreFromFileUseCase.InputInfo(importer, _entireDataBase, true)
                    val restoreResult = _restoreFromFileUseCase.execute(restoreInputInfo)
                    // The restore outcome does not change the returned result.
                    when (restoreResult) {
                        is Success -> {
                            val restoreStatus = IImporter.Result.NONE
                        }
                        is FailureResult -> {
                            val restoreStatus = IImporter.Result.NONE
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // An exception from the import or restore step makes the call return a failure.
            importerResult = IImporter.Result.FILE_WRONG_OR_CORRUPTED
            _log.error("recoveryBackAfterNotSuccessSynchronization", e)
            val errorMessage = e.message ?: "Cannot restore backup"
            ErrorDetails(errorMessage, e)
        } finally {
            // Runs after success, failure or a caught exception, so the importer is released on
            // every path.
            importer.close()
        }

        // The returned failure always carries the fixed message; the caught exception's message
        // only reaches the log.
        return if (importerResult === IImporter.Result.DONE) {
            Success(Unit)
        } else {
            FailureResult(
                ErrorDetails("Cannot restore backup", null)
            )
        }
    }
}
