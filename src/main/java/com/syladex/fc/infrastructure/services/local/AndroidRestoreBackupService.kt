/*
 * Runs a backup restore by opening the import screen in local-file mode and suspending the caller
 * until that screen reports back. restoreBackup stores a CompletableDeferred in
 * resultContinuation, launches the intent through the injected launcher and awaits it. The host's
 * activity result callback must pass the ActivityResult to onActivityResult, which turns it into a
 * Result, completes the deferred and clears the field. A second call made while the deferred is
 * still uncompleted returns a failure instead of launching again.
 */
package com.syladex.fc.infrastructure.services.local

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import com.syladex.fc.domain.entities.files.ImportInput
import com.syladex.fc.domain.interfaces.RestoreBackupService
import com.syladex.fc.infrastructure.enums.RestoreBackupResultType
import com.syladex.fc.infrastructure.helpers.files.value_objects.FileInformation
import com.syladex.fc.presentation.features.word_importing.view.ImportActivity
import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Result
import app.util2.Success
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred

class AndroidRestoreBackupService(
    private val _activity: ComponentActivity,
    private val _launcher: ActivityResultLauncher<Intent>,
): RestoreBackupService {
    /**
     * Holds the deferred for the restore in progress and is null when none is pending.
     * restoreBackup sets it, and onActivityResult completes and clears it.
     */
    private var resultContinuation: CompletableDeferred<Result>? = null

    private fun getIntent(fileInformation: FileInformation): Intent {
        val intent = Intent(_activity, ImportActivity::class.java)
        intent.putExtra("IMPORT_MODE", ImportActivity.IMPORT_MODE.LOCAL_FILE.id)
        // Extras are matched by key name, so renaming IMPORT_MODE or INPUT_DATA here needs the
        // same change wherever the import screen reads them.
        intent.putExtra("INPUT_DATA", ImportInput.LocalFile(fileInformation, true))
        return intent
    }

    // your Activity Result Handler should call this method.
    fun onActivityResult(result: ActivityResult) {
        // A result that arrives while no restore is pending is ignored.
        val tempResultContinuation = this.resultContinuation ?: return
        try {
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    val msg = result.data
                    if (msg != null) {
                        // An ERROR_MESSAGE extra takes priority over the id list. If the key is
                        // present but its value is null, the generic message is used.
                        val hasError = msg.hasExtra("ERROR_MESSAGE")
                        if (hasError) {
                            val error = msg.getStringExtra("ERROR_MESSAGE")?: "Cannot restore backup file"
                            tempResultContinuation.complete(FailureResult(ErrorDetails(error)))
                        } else {
                            // Success needs at least one id in BASE_ID. A missing list and an
                            // empty list both fail, so [3] gives SUCCESS while [] gives "Cannot
                            // restore backup file".
                            val baseIds = msg.getIntegerArrayListExtra("BASE_ID")
                            if (baseIds.orEmpty().isNotEmpty()) {
                                tempResultContinuation.complete(Success(RestoreBackupResultType.SUCCESS))
                            } else {
                                tempResultContinuation.complete(
                                    FailureResult(
                                        ErrorDetails("Cannot restore backup file")
                                    )
                                )
                            }
                        }
                    }
                }
                // A user cancel is reported as Success carrying CANCEL, not as a failure, so
                // callers must check the result type to tell a cancel from a completed restore.
                Activity.RESULT_CANCELED -> {
                    tempResultContinuation.complete(Success(RestoreBackupResultType.CANCEL))
                }
            }
        } catch (e: Exception) {
            tempResultContinuation.complete(FailureResult(ErrorDetails("Cannot restore backup file: ${e.message}", e)))
        } finally {
            // Clearing the field in finally lets the next restore start once this result has been
            // handled, whichever branch ran.
            this.resultContinuation = null
        }
    }

    override suspend fun restoreBackup(fileInformation: FileInformation): Result {
        return try {
            val tempResultContinuation = this.resultContinuation
            // A stored deferred that has already completed does not block a new restore; it is
            // simply replaced below.
            if (tempResultContinuation != null
                && tempResultContinuation.isCompleted == false) {
                return FailureResult(ErrorDetails("Already handling an restoring backup flow"))
            }
            val result = CompletableDeferred<Result>()
            // The deferred is stored before launching, so a result delivered straight away still
            // finds it.
            this.resultContinuation = result

            _launcher.launch(getIntent(fileInformation))
            return result.await()
        } catch (e: CancellationException) {
            this.resultContinuation = null
            throw e
        } catch (e: Exception) {
            this.resultContinuation = null
            FailureResult(ErrorDetails("Cannot restore backup: ${e.message}", e))
        }
    }
}
