/*
 * Imports a local file by passing its FileInformation to ImportActivity and suspending until the
 * activity's result comes back as a Result. importFile wraps the file in an ImportInput.LocalFile,
 * launches the activity with the local-file mode and waits on a CompletableDeferred.
 * onActivityResult completes the deferred with a failure, a success listing the imported ids, an
 * empty result or a cancel. A second call made while one is waiting fails immediately.
 */
package com.syladex.fc.infrastructure.services.local

import android.content.Intent
import com.syladex.fc.domain.entities.files.ImportInput
import com.syladex.fc.domain.interfaces.ImportService
import com.syladex.fc.infrastructure.enums.ImportErrorType
import com.syladex.fc.infrastructure.enums.ImportResultType
import com.syladex.fc.infrastructure.helpers.files.value_objects.FileInformation
import com.syladex.fc.infrastructure.value_objects.ImportResultInfo
import com.syladex.fc.presentation.features.word_importing.view.ImportActivity
import app.util2.CodedError
import app.util2.FailureResult
import app.util2.Result
import app.util2.Success
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred

class AndroidImportService(
    activity: ComponentActivity,
    launcher: ActivityResultLauncher<Intent>,
) : ImportService {
    private val _activity: ComponentActivity = activity
    private val _launcher: ActivityResultLauncher<Intent> = launcher

    // Completed by onActivityResult from the activity.
    private var resultContinuation: CompletableDeferred<Result>? = null

    private fun getIntent(fileInformation: FileInformation): Intent =
        Intent(_activity, ImportActivity::class.java).apply {
            putExtra("IMPORT_MODE", ImportActivity.IMPORT_MODE.LOCAL_FILE.id)
            // The file information travels inside an ImportInput.LocalFile under INPUT_DATA, the
            // same extra key the Google Sheet import uses.
            putExtra("INPUT_DATA", ImportInput.LocalFile(fileInformation, false))
        }

    override suspend fun importFile(fileInformation: FileInformation): Result =
        try {
            // A deferred that exists and is not yet completed marks an import still in progress. A
            // null or completed one allows a new launch.
            if (resultContinuation?.isCompleted == false) {
                CodedError(
                    code = ImportErrorType.ERROR,
                    message = "Already handling an import file flow",
                    exception = null,
                ).let { FailureResult(it) }
            } else {
                val cont = CompletableDeferred<Result>()
                resultContinuation = cont
                _launcher.launch(getIntent(fileInformation), null)
                cont.await()
            }
        } catch (e: CancellationException) {
            // The deferred is dropped so a result arriving after cancellation is ignored, and the
            // exception is rethrown to keep cancellation intact.
            resultContinuation = null
            throw e
        } catch (e: Exception) {
            resultContinuation = null
            CodedError(
                code = ImportErrorType.ERROR,
                message = "Cannot import file: ${e.message}",
                exception = e,
            ).let { FailureResult(it) }
        }

    // Delivers the import activity's result to the waiting request.
    fun onActivityResult(result: ActivityResult) {
        // With no waiting deferred, for example after cancellation or a duplicate result, the
        // result is discarded.
        val cont = resultContinuation ?: return
        try {
            val data = result.data
            if (data != null) {
                // An error message from the activity takes priority over any ids, and a missing
                // text falls back to "Cannot import file".
                if (data.hasExtra("ERROR_MESSAGE")) {
                    val message = data.getStringExtra("ERROR_MESSAGE")
                    cont.complete(
                        CodedError(
                            code = ImportErrorType.ERROR,
                            message = message ?: "Cannot import file",
                            exception = null,
                        ).let { FailureResult(it) },
                    )
                } else {
                    // If BASE_ID holds ids, for example [12], the result is SUCCESS with them; an
                    // empty list gives EMPTY, and a missing list gives a failure.
                    val baseIdsList = data.getIntegerArrayListExtra("BASE_ID")
                    if (baseIdsList != null) {
                        if (baseIdsList.isNotEmpty()) {
                            ImportResultInfo(ImportResultType.SUCCESS, baseIdsList)
                                .let { Success(it) }
                                .also { cont.complete(it) }
                        } else {
                            ImportResultInfo(ImportResultType.EMPTY, baseIdsList)
                                .let { Success(it) }
                                .also { cont.complete(it) }
                        }
                    } else {
                        CodedError(
                            code = ImportErrorType.ERROR,
                            message = "Cannot import file",
                            exception = null,
                        ).let { FailureResult(it) }.also { cont.complete(it) }
                    }
                }
            } else {
                // No data: the user backed out of the import screen.
                ImportResultInfo(ImportResultType.CANCEL).let { Success(it) }.also { cont.complete(it) }
            }
        } catch (e: Exception) {
            // Errors while reading the result still complete the deferred, so importFile resumes
            // with a failure instead of hanging.
            cont.complete(
                CodedError(
                    code = ImportErrorType.ERROR,
                    message = "Cannot import file: ${e.message}",
                    exception = e,
                ).let { FailureResult(it) },
            )
        } finally {
            // Runs on every path, so a finished or failed import never blocks the next call.
            resultContinuation = null
        }
    }
}
