/*
 * Lets a suspending caller pick one document with the system open-document picker and get its
 * resolved file information back as a Result. requestFile builds the intent with getIntent and
 * records a FilePickRequest as the pending request in the shared FilePickerModel. It then launches
 * the picker and suspends on a CompletableDeferred until onActivityResult receives the picker
 * outcome. onActivityResult converts that outcome with toPickResult and completes the deferred; if
 * no caller is waiting, it stores the outcome in the model as an orphan result. Only one request
 * may be in flight at a time.
 */
package com.syladex.fc.infrastructure.services.local

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import com.syladex.fc.data.models.FilePickerModel
import com.syladex.fc.domain.enums.FilePickerType
import com.syladex.fc.domain.enums.files.FileType
import com.syladex.fc.domain.interfaces.FilePickerService
import com.syladex.fc.domain.interfaces.UriResolver
import com.syladex.fc.domain.value_objects.FilePickRequest
import com.syladex.fc.domain.value_objects.FilePickResult
import com.syladex.fc.infrastructure.helpers.files.TransferHelper
import com.syladex.fc.infrastructure.helpers.files.enums.TransferMode
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.presentation.features.app.MainApplication
import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Result
import app.util2.Success
import app.util2.isNotEmptyString
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import kotlinx.coroutines.CompletableDeferred
import java.util.concurrent.CancellationException

class AndroidFilePickerService(
    activity: ComponentActivity,
    transferHelper: TransferHelper,
    launcher: ActivityResultLauncher<Intent>,
) : FilePickerService {
    private val _activity: ComponentActivity = activity
    private val _transferHelper: TransferHelper = transferHelper
    private val _launcher: ActivityResultLauncher<Intent> = launcher

    // Completed by onActivityResult from the activity.
    private var resultContinuation: CompletableDeferred<Result>? = null

    /**
     * Builds an open-document intent with read permission. Remote sources are excluded unless
     * supportRemote is set, and the transfer helper's import path for the matching mode sets the
     * starting folder.
     */
    private fun getIntent(
        filePickerType: FilePickerType,
        supportRemote: Boolean,
    ): Intent =
        Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            val sdkVersion = Build.VERSION.SDK_INT
            if (sdkVersion <= Build.VERSION_CODES.Q) putExtra("android.content.extra.SHOW_ADVANCED", true)
            if (supportRemote.not()) putExtra(Intent.EXTRA_LOCAL_ONLY, true)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            val startUri =
                if (supportRemote) {
                    _transferHelper.getPath(TransferMode.IMPORT_WITH_REMOTE_PATHS)
                } else {
                    _transferHelper.getPath(TransferMode.IMPORT)
                }
            // The initial location is only set from O on and only when a start path exists; an
            // empty path leaves the picker at its default.
            if (sdkVersion >= Build.VERSION_CODES.O && startUri.isNotEmptyString()) {
                putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(startUri))
            }

            addCategory(Intent.CATEGORY_OPENABLE)
            // The wildcard type lets the picker start, and EXTRA_MIME_TYPES below narrows the
            // choice to the LXB type for restores or to the import list for imports.
            type = "*/*"

            val mimeTypes =
                when (filePickerType) {
                    FilePickerType.RESTORE_FILE -> arrayOf(FileType.LXB.mimeType)
                    FilePickerType.IMPORT_FILE -> importMimeType
                }
            putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            // Building the intent also sets the SKIP_ONE_AUTO_BACKUP preference, before the picker
            // is launched.
            preferences.setParam(PreferenceParams.Types.SKIP_ONE_AUTO_BACKUP, true)
        }

    private val importMimeType: Array<String>
        get() =
            arrayOf(
                FileType.CSV.mimeType,
                "text/comma-separated-values",
                "application/csv",
                FileType.XLS.mimeType,
                FileType.XLSX.mimeType,
                FileType.LXF.mimeType,
                "application/*",
            )

    /**
     * These getters cast the application context to MainApplication and read the provider on every
     * access, so this service caches nothing.
     */
    private val filePickerModel: FilePickerModel
        get() = (_activity.applicationContext as MainApplication).provider.data.models.filePickerModel

    private val preferences: PreferenceParams
        get() = (_activity.applicationContext as MainApplication).provider.infrastructure.preferences.preferences

    private val uriResolver: UriResolver
        get() = (_activity.applicationContext as MainApplication).provider.infrastructure.helpers.uriResolver

    /**
     * A result code other than OK, such as the user dismissing the picker, gives Success(null). An
     * OK result with no URI, or one the resolver maps to null, gives a failure, and resolver
     * exceptions become a FailureResult.
     */
    private fun ActivityResult.toPickResult(): Result =
        try {
            if (resultCode == Activity.RESULT_OK) {
                val fileUri = data?.data
                val fileInformation = fileUri?.let { uriResolver.getFileInformation(it) }
                if (fileInformation != null) {
                    Success(fileInformation)
                } else {
                    Exception("Cannot pickup file: file uri is null")
                        .let { ErrorDetails("Cannot pickup file: file uri is null", it) }
                        .let { FailureResult(it) }
                }
            } else {
                Success(null)
            }
        } catch (e: Exception) {
            "Cannot pickup file: ${e.message}"
                .let { ErrorDetails(it, e) }
                .let { FailureResult(it) }
        }

    // Delivers the picker's result to the waiting request, or stores it as an orphan result.
    fun onActivityResult(result: ActivityResult) {
        // Both pieces of state are taken and cleared first, so a repeated delivery is ignored.
        // When neither is set, the result is dropped without resolving its URI.
        val cont = resultContinuation
        resultContinuation = null
        val pendingRequest = filePickerModel.pendingRequest
        filePickerModel.pendingRequest = null

        if (cont != null || pendingRequest != null) {
            val pickResult = result.toPickResult()
            if (cont != null) {
                cont.complete(pickResult)
            } else if (pendingRequest != null) {
                // No coroutine is waiting, for example after requestFile was cancelled, so the
                // outcome is kept with its request for later pickup.
                filePickerModel.putOrphanResult(
                    FilePickResult(
                        request = pendingRequest,
                        result = pickResult,
                    ),
                )
            }
        }
    }

    override suspend fun requestFile(
        filePickerType: FilePickerType,
        supportRemote: Boolean,
    ): Result =
        try {
            // A deferred that exists but is not completed means another call is still suspended. A
            // null or completed one lets a new request start.
            if (resultContinuation?.isCompleted == false) {
                ErrorDetails(
                    message = "Already handling a requesting file flow",
                    throwable = null,
                ).let { FailureResult(it) }
            } else {
                val cont = CompletableDeferred<Result>()
                resultContinuation = cont
                val request =
                    FilePickRequest(
                        type = filePickerType,
                        supportRemote = supportRemote,
                    )
                filePickerModel.pendingRequest = request
                _launcher.launch(getIntent(filePickerType, supportRemote), null)
                cont.await()
            }
        } catch (e: CancellationException) {
            // Only the deferred is cleared here. pendingRequest stays set, so a late picker result
            // is stored as an orphan result rather than dropped, and the rethrow keeps
            // cancellation working.
            resultContinuation = null
            throw e
        } catch (e: Exception) {
            // A failure while building or launching the intent clears both pieces of state, so the
            // next request is not blocked.
            resultContinuation = null
            filePickerModel.pendingRequest = null
            "Cannot pickup file: ${e.message}"
                .let { ErrorDetails(it, e) }
                .let { FailureResult(it) }
        }
}
