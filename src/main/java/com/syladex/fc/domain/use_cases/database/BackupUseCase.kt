/*
 * Writes a full backup of the database into a file inside the configured external backup folder,
 * using the caller's parameter as the file name, and returns Success or a FailureResult. invoke
 * builds an LXFExporter around the stream helper and hands it the entire database. It then
 * resolves the backup Uri to a DocumentFile folder through the path and document helpers, removes
 * any file with the same name, and exports into a newly created file. All of this runs on the main
 * dispatcher, and every failure path, whether caught or not, ends in a FailureResult that is
 * logged once before returning.
 */
package com.syladex.fc.domain.use_cases.database

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Logger
import app.util2.Result
import app.util2.Success
import com.syladex.fc.app.base.BaseUseCaseParam
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.domain.enums.files.FileType
import com.syladex.fc.domain.interfaces.DocumentFileHelper
import com.syladex.fc.domain.interfaces.PathHelper
import com.syladex.fc.domain.interfaces.StreamHelper
import com.syladex.fc.infrastructure.helpers.data_transfer.exporting.IExporter
import com.syladex.fc.infrastructure.helpers.data_transfer.exporting.LXFExporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BackupUseCase(
    entireDataBase: IEntireDataBase,
    documentFileHelper: DocumentFileHelper,
    pathHelper: PathHelper,
    streamHelper: StreamHelper,
    log: Logger,
    parentCoroutineScope: CoroutineScope
) : BaseUseCaseParam<String, Result>(parentCoroutineScope) {

    private val _entireDataBase: IEntireDataBase = entireDataBase
    private val _documentFileHelper: DocumentFileHelper = documentFileHelper
    private val _pathHelper: PathHelper = pathHelper
    private val _streamHelper: StreamHelper = streamHelper
    private val _log: Logger = log

    override val TAG: String = "BackupUseCase"

    override suspend operator fun invoke(param: String): Result {
        // Starts as a generic failure, so a null folder, a folder that is not a writable
        // directory, or a null createFile result falls through and returns this value without any
        // further assignment.
        var result: Result = FailureResult(error = ErrorDetails("Cannot do backup", null))
        try {
            withContext(Dispatchers.Main) {
                val exporter: LXFExporter =
                    LXFExporter(_streamHelper)
                exporter.setEntireDatabase(_entireDataBase.entireDataBase)

                val path: Uri? = _pathHelper.externalBackupPath
                if (path != null) {
                    val dir = _documentFileHelper.getDocumentPath(path)
                    if (dir != null) {
                        if (dir.isDirectory && dir.canWrite()) {
                            try {
                                // Replace an existing backup file with the same name
                                val existingFile: DocumentFile? = dir.findFile(param)
                                if (existingFile != null)
                                    existingFile.delete()
                                val file: DocumentFile? =
                                    dir.createFile(FileType.LXB.mimeType, param)
                                if (file != null) {
                                    // Any result other than DONE becomes a failure with default
                                    // ErrorDetails, so it carries no message of its own.
                                    val res: IExporter.Result = exporter.exportIntoFile(file, true)
                                    result =
                                        if (res == IExporter.Result.DONE) Success(Unit)
                                        else FailureResult(error = ErrorDetails())
                                }
                            } catch (e: Exception) {
                                // Covers lookup, deletion, creation and export; errors raised
                                // earlier, such as while building the exporter or reading the
                                // path, reach the outer catch instead.
                                result = FailureResult(
                                    error = ErrorDetails(
                                        e.message ?: "Cannot do backup",
                                        e
                                    )
                                )
                            }
                        }
                    }
                } else {
                    val msg: String = "Cannot do backup because Uri is null: ${param}"
                    result = FailureResult(error = ErrorDetails(msg, Exception(msg)))
                }

            }
        } catch (e: Exception) {
            val msg: String = "Backup error: ${e.message}"
            result = FailureResult(error = ErrorDetails(msg, e))
        }
        (result as? FailureResult)?.let {
            // Every failure is logged here; when the error holds no throwable, as with the initial
            // default, a new Exception is built from its message so the logger always receives
            // one.
            _log.error(it.error.message, it.error.throwable ?: Exception(it.error.message))
        }
        return result;
    }
}
