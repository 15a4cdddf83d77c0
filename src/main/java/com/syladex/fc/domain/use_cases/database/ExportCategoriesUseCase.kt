/*
 * Exports a chosen set of categories to a document of the requested file type and reports the
 * outcome as a Result. invoke picks the exporter for the file type and loads it with the whole
 * database, the categories and the two language sides. It then creates the target document and
 * runs the export on the IO dispatcher. Exporters are built lazily, once per use case instance,
 * and are reused across calls, so each call sets their inputs again before exporting. Every
 * failure path ends in a FailureResult that is logged before the method returns.
 */
package com.syladex.fc.domain.use_cases.database

import com.syladex.fc.app.base.BaseUseCaseParam
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.domain.enums.files.FileType
import com.syladex.fc.domain.interfaces.DocumentFileHelper
import com.syladex.fc.domain.interfaces.StreamHelper
import com.syladex.fc.domain.value_objects.input_infos.ExportCategoriesInputInfo
import com.syladex.fc.infrastructure.helpers.data_transfer.exporting.AbstractExporter
import com.syladex.fc.infrastructure.helpers.data_transfer.exporting.IExporter
import com.syladex.fc.infrastructure.helpers.data_transfer.exporting.LXFExporter
import com.syladex.fc.infrastructure.helpers.data_transfer.exporting.XLSExporter
import androidx.documentfile.provider.DocumentFile
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.util2.CodedError
import app.util2.FailureResult
import app.util2.Logger
import app.util2.Result
import app.util2.Success

class ExportCategoriesUseCase(
    private val _entireDataBase: IEntireDataBase,
    private val _documentFileHelper: DocumentFileHelper,
    private val _streamHelper: StreamHelper,
    private val _log: Logger,
    parentCoroutineScope: CoroutineScope,
) : BaseUseCaseParam<ExportCategoriesInputInfo, Result>(parentCoroutineScope) {
    override val TAG: String
        get() = "ExportCategoriesUseCase"

    /**
     * Direction flag passed to both LanguageSide lookups; this class only reads it, so both sides
     * are resolved with false.
     */
    private var _languageDirection = false
    /**
     * Only LXF and XLSX have exporters; each one is created on its first lookup and then kept for
     * the life of this instance.
     */
    private val _exporters: Map<FileType, Lazy<AbstractExporter>> = mapOf(
        FileType.LXF to lazy { LXFExporter(_streamHelper) },
        FileType.XLSX to lazy { XLSExporter(_streamHelper, _log) },
    )

    /**
     * Resolves a document path from the chosen uri and asks the helper to create the target file
     * using the file type's mime type and extension. Returns null when the path cannot be
     * resolved, which leaves invoke with its default failure.
     */
    private fun createExportFileName(param: ExportCategoriesInputInfo): DocumentFile? {
        val pathInformation = param.pathInformation
        val path = _documentFileHelper.getDocumentPath(pathInformation.uri)

        return if (path != null) {
            _documentFileHelper.checkAndCreateFile(
                path,
                param.fileType.mimeType,
                param.fileName,
                param.fileType.fileExt
            )
        } else {
            null
        }
    }

    override suspend fun invoke(param: ExportCategoriesInputInfo): Result {
        // Default failure, kept when an exporter exists but no export file could be created,
        // because that branch assigns nothing.
        var result: Result = FailureResult(
            CodedError(
                code = IExporter.Result.SOMETHING_GOES_WRONG,
                message = "Cannot export file",
                exception = null
            )
        )

        try {

            // Database reading and file writing run on the IO dispatcher; an exception thrown
            // inside propagates out of withContext to the catch below.
            withContext(Dispatchers.IO) {
                val exporter = _exporters[param.fileType]?.value

                if (exporter != null) {
                    // The exporter is shared between calls, so these setters replace any inputs
                    // left from a previous export and must run before export.
                    exporter.setEntireDatabase(_entireDataBase.getEntireDataBase())
                    exporter.setBases(param.categories)
                    exporter.setLanguages(
                        LanguageSide.FIRST.getType(_languageDirection),
                        LanguageSide.SECOND.getType(_languageDirection),
                    )

                    val exportFile = createExportFileName(param)

                    if (exportFile != null) {
                        val exportResult = exporter.export(exportFile)

                        result = if (exportResult == IExporter.Result.DONE) {
                            Success(Unit)
                        } else {
                            FailureResult(
                                CodedError(
                                    code = exportResult!!,
                                    message = null,
                                    exception = null
                                )
                            )
                        }
                    }
                } else {
                    val errorMessage = "Cannot export because exporter not supported: ${param.fileType}"
                    result = FailureResult(
                        CodedError(
                            code = IExporter.Result.SOMETHING_GOES_WRONG,
                            message = errorMessage,
                            exception = Exception(errorMessage)
                        )
                    )
                }
            }

        } catch (e: Exception) {
            val errorMessage = "Export error: " + e.message
            result = FailureResult(
                CodedError(
                    code = IExporter.Result.SOMETHING_GOES_WRONG,
                    message = errorMessage,
                    exception = e
                )
            )
        }

        // Logs each failure once, whichever path produced it; when the error carries no throwable,
        // a new Exception built from the message is logged instead.
        if (result is FailureResult) {
            val error = (result as FailureResult).error
            _log.error(error.message, error.throwable ?: Exception(error.message))
        }

        return result
    }
}
