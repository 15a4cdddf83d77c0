/*
 * Runs a caller-supplied job on a background coroutine while a non-cancelable progress dialog is
 * shown on the main thread, then reports the outcome through CallbackListener. execute builds and
 * shows a dialog with the fixed message and hands onJob an OnProgressUpdateListener. Its updates
 * either create a dialog or rewrite the current dialog's text, and the dialog is dismissed once
 * the job returns or fails. All dialog steps share the single progressDialog field and are posted
 * through fresh main-thread scopes, so nothing waits for a posted step to finish.
 */
package com.syladex.fc.util

import android.content.Context
import com.syladex.fc.R
import com.syladex.fc.dialogs.SyladexProgressDialog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import U2.Localizer

class CoroutineJobMaker(
    val callback: CallbackListener,
    private val parent: Context,
    private val localizer: Localizer,
    private val progressMessage: String?,
    private val progressWarningDialog: String?
) {

    /**
     * The object passed to onJob: a status string becomes the dialog text as-is, an integer
     * becomes a percent line, and onError ends the run's reporting early.
     */
    interface OnProgressUpdateListener {
        fun onUpdate(status: String)
        fun onUpdate(progress: Int)
        fun onError(exception: Throwable, safeMessage: String? = null)
    }

    /**
     * onJob runs on Dispatchers.Default; onError and onAfterJob are always posted to the main
     * thread. Whatever onJob returns is passed to onAfterJob, unless it reported an error first.
     */
    interface CallbackListener {
        fun onJob(updateListener: OnProgressUpdateListener): Any?
        fun onError(exception: Throwable, safeMessage: String? = null)
        fun onAfterJob(result: Any?)
    }

    /**
     * Stays null until a posted create step runs; each create dismisses the dialog held here
     * before replacing it, so only the newest dialog is referenced.
     */
    private var progressDialog: SyladexProgressDialog? = null
    private fun buildExtendedProgressDialogMessage(progressStatus: String): String {
        return progressStatus
    }

    /**
     * With progressMessage "Copying" and progress 40 this gives "Copying 40 %"; a null
     * progressMessage falls back to the localized update words.
     */
    private fun buildExtendedProgressDialogMessage(progress: Int): String {
        return (progressMessage ?: localizer.getString(R.string.progressdialog_update_words)) + " " + progress + " %"
    }

    /**
     * Replaces any held dialog with one built from the percent text, carrying the warning only
     * when progressWarningDialog is non-null.
     */
    private fun createExtendedProgressDialog(progress: Int) {
        CoroutineScope(Dispatchers.Main).launch {
            progressDialog?.dismiss()
            progressDialog = SyladexProgressDialog.Builder(parent)
                .content(buildExtendedProgressDialogMessage(progress))
                .let {
                    if (progressWarningDialog != null) {
                        it.warningMessage(progressWarningDialog)
                    } else {
                        it
                    }
                }
                .build()
            progressDialog?.setCancelable(false)
        }
    }

    /**
     * Same as the percent variant, but the status string is used verbatim as the content.
     */
    private fun createExtendedProgressDialog(status: String) {
        CoroutineScope(Dispatchers.Main).launch {
            progressDialog?.dismiss()
            progressDialog = SyladexProgressDialog.Builder(parent)
                .content(buildExtendedProgressDialogMessage(status))
                .let {
                    if (progressWarningDialog != null) {
                        it.warningMessage(progressWarningDialog)
                    } else {
                        it
                    }
                }
                .build()
            progressDialog?.setCancelable(false)
        }
    }

    /**
     * Builds a new dialog only when none is held yet; otherwise it rewrites the existing dialog's
     * message in place.
     */
    private fun updateExtendedProgressDialog(progress: Int) {
        CoroutineScope(Dispatchers.Main).launch {
            if (progressDialog == null) {

                createExtendedProgressDialog(progress)
            } else {
                progressDialog?.updateMessage(buildExtendedProgressDialogMessage(progress))
            }
        }
    }

    private fun updateExtendedProgressDialog(status: String) {
        CoroutineScope(Dispatchers.Main).launch {
            if (progressDialog == null) {
                createExtendedProgressDialog(status)
            } else {
                progressDialog?.updateMessage(buildExtendedProgressDialogMessage(status))
            }
        }
    }

    /**
     * Uses progressMessage directly, with no localized fallback, so the content can be null here.
     */
    private fun createProgressDialog() {
        CoroutineScope(Dispatchers.Main).launch {
            progressDialog?.dismiss()
            progressDialog = SyladexProgressDialog.Builder(parent)
                .content(progressMessage)
                .let {
                    if (progressWarningDialog != null) {
                        it.warningMessage(progressWarningDialog)
                    } else {
                        it
                    }
                }
                .build()
            progressDialog?.setCancelable(false)
        }
    }

    private fun showProgressDialog() {
        CoroutineScope(Dispatchers.Main).launch {
            progressDialog?.show()
        }
    }

    /**
     * Leaves progressDialog set, so a later update rewrites the message of the dismissed dialog
     * instead of building a new one.
     */
    fun dismissProgressDialog() {
        CoroutineScope(Dispatchers.Main).launch {
            (progressDialog)?.dismiss()
        }
    }

    // Runs the job on a background dispatcher; dialog and callback work is posted to the main thread.
    fun execute() {
        // Reached when onJob throws; it reports the error without a safe message, dismisses the
        // dialog, then posts onAfterJob(null), because the normal path below never runs.
        val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            CoroutineScope(Dispatchers.Main).launch {
                callback.onError(exception)
            }
            dismissProgressDialog()
            CoroutineScope(Dispatchers.Main).launch {
                callback.onAfterJob(null)
            }
        }

        CoroutineScope(Dispatchers.Default).launch(exceptionHandler) {

            // Show is posted after create, so when it runs it acts on the dialog that create
            // assigned.
            createProgressDialog()
            showProgressDialog()

            // Set by onError from whatever thread onJob calls it on, and read once onJob has
            // returned.
            var errorReported = false
            // onJob runs synchronously on this Default-dispatcher coroutine, and its return value
            // is held until the dialog is dismissed.
            val result = callback.onJob(object : OnProgressUpdateListener {
                override fun onUpdate(status: String) {
                    // Posts to the main thread, and the update method posts again, so each update
                    // takes two main-thread hops.
                    CoroutineScope(Dispatchers.Main).launch {
                        updateExtendedProgressDialog(status)
                    }
                }

                override fun onUpdate(progress: Int) {
                    CoroutineScope(Dispatchers.Main).launch {
                        updateExtendedProgressDialog(progress)
                    }
                }

                // onJob keeps running after this. When it returns, its result is dropped, so
                // onAfterJob runs only once, with null.
                override fun onError(exception: Throwable, safeMessage: String?) {
                    errorReported = true
                    CoroutineScope(Dispatchers.Main).launch {
                        callback.onError(exception, safeMessage)
                    }
                    dismissProgressDialog()
                    CoroutineScope(Dispatchers.Main).launch {
                        callback.onAfterJob(null)
                    }
                }

            })

            // Runs even after onError has already dismissed the dialog.
            dismissProgressDialog()
            if (!errorReported) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback.onAfterJob(result)
                }
            }

        }

    }

}
