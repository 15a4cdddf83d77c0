/*
 * Turns the callback-based system folder picker into a suspending call that returns the folder the
 * user chose for writing. pick stores a CompletableDeferred in resultContinuation, remembers
 * whether write access should be persisted, sets a preference and launches the tree-picker intent,
 * then waits. The owner must pass each launcher result to onActivityResult, which completes that
 * deferred and clears the field. Only one pick can run at a time. A result is Success with the
 * chosen Uri, Success(null) when the user cancels, or a FailureResult.
 */
package com.syladex.fc.infrastructure.services.local

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Result
import app.util2.Success
import app.util2.isNotEmptyString
import com.syladex.fc.domain.interfaces.UriResolver
import com.syladex.fc.domain.interfaces.WritableLocalPathPicker
import com.syladex.fc.infrastructure.helpers.files.TransferHelper
import com.syladex.fc.infrastructure.helpers.files.enums.TransferMode
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.presentation.features.app.MainApplication
import androidx.activity.ComponentActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred

class AndroidWritableLocalPathPicker(
    private val _activity: ComponentActivity,
    private val _transferHelper: TransferHelper,
    private val _uriResolver: UriResolver,
    private val _launcher: ActivityResultLauncher<Intent>,
) : WritableLocalPathPicker {

    /**
     * Holds the deferred result of the pick in progress, or null when there is none; pick and
     * onActivityResult both read and write it.
     */
    private var resultContinuation: CompletableDeferred<Result>? = null
    /**
     * Set by each pick call and read when the result arrives, so the result of a pick uses that
     * pick's argument.
     */
    private var _makePathPermanentWritable = false

    private fun getIntent(): Intent {
        // The stored export path is later parsed as a Uri, so it only works as a folder hint if it
        // holds a Uri string.
        val path = _transferHelper.getPath(TransferMode.EXPORT)
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                    .apply {
                        putExtra("android.content.extra.SHOW_ADVANCED", true)
                        putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                        // Read and write grants are both requested so that the returned tree can
                        // be written to and its permission persisted.
                        addFlags(
                            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        )
                        // The initial folder hint is added only on SDK level O and above, and only
                        // when an export path has been stored.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (path.isNotEmptyString()) {
                                putExtra(
                                    DocumentsContract.EXTRA_INITIAL_URI,
                                    Uri.parse(path)
                                )
                            }
                        }
                        putExtra("android.provider.extra.PROMPT", "Allow Write Permission")
                    }
        return intent
    }

    /**
     * Looked up again on each access; the cast assumes the application object is a
     * MainApplication.
     */
    private val preferences: PreferenceParams
        get() = (_activity.applicationContext as MainApplication).dependencies.preferences

    fun onActivityResult(result: ActivityResult) {
        // A result that arrives when no pick is waiting is ignored.
        val continuation = resultContinuation ?: return
        try {
            // Only RESULT_OK and RESULT_CANCELED complete the deferred.
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    val taken = result.data?.data
                    if (taken != null) {
                        if (_makePathPermanentWritable) {
                            // Permission is persisted before completing, so a caller that gets the
                            // Uri already holds it; if persisting throws, the catch completes with
                            // a failure instead.
                            _uriResolver.makeUriPersistedWithWritePermission(taken)
                        }
                        continuation.complete(Success(taken))
                    } else {
                        continuation.complete(
                            FailureResult(
                                ErrorDetails("Cannot pick writable local path")
                            )
                        )
                    }
                }

                Activity.RESULT_CANCELED -> {
                    // A dismissal is a Success with a null value rather than a failure, so callers
                    // can tell it apart from an error.
                    continuation.complete(Success(null))
                }
            }
        } catch (e: Exception) {
            continuation.complete(
                FailureResult(ErrorDetails("Cannot pick writable local path: ${e.message}", e))
            )
        } finally {
            // Cleared on every path so a later pick is not refused.
            resultContinuation = null
        }
    }

    // Launches the folder picker and suspends until onActivityResult completes the deferred result.
    override suspend fun pick(makePathPermanentWritable: Boolean): Result {
        try {
            val current = resultContinuation
            // A deferred that is already completed but still stored does not block a new pick.
            if (current != null && !current.isCompleted) {
                return FailureResult(
                    ErrorDetails("Already handling writable local path selection flow")
                )
            }

            val completionSource = CompletableDeferred<Result>()
            resultContinuation = completionSource

            // The flag is written before the picker opens.
            preferences.setParam(PreferenceParams.Types.SKIP_ONE_AUTO_BACKUP, true)
            _makePathPermanentWritable = makePathPermanentWritable
            _launcher.launch(getIntent(), null)

            // Suspends until onActivityResult completes this deferred.
            return completionSource.await()
        } catch (e: CancellationException) {
            resultContinuation = null
            throw e
        } catch (e: Exception) {
            // Clearing the field keeps a later pick from being refused.
            resultContinuation = null
            return FailureResult(ErrorDetails("Cannot pick writable local path: ${e.message}", e))
        }
    }
}
