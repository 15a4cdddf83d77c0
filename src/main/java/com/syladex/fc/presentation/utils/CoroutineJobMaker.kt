/*
 * Runs a caller's job on a background coroutine behind a non-cancelable progress dialog, and hands
 * progress, errors and the final result back to the caller on the main thread. execute starts the
 * worker, which queues dialog creation and display, then calls CallbackListener.onJob with a
 * listener whose updates rewrite the dialog text. The dialog reference is shared by all these
 * main-thread coroutines. Every path ends by dismissing the dialog and calling onAfterJob.
 */
package com.syladex.fc.presentation.utils

import android.content.Context
import app.util2.Localizer
import com.syladex.fc.R
import com.syladex.fc.presentation.dialogs.progress.SyladexProgressDialog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * progressMessage is the dialog text and also the prefix for numeric progress;
 * progressWarningDialog, when not null, is added as the warning message to each dialog built here.
 */
class CoroutineJobMaker(
    internal val callback: CallbackListener,
    private val parent: Context,
    private val localizer: Localizer,
    private val progressMessage: String?,
    private val progressWarningDialog: String?
) {

    /**
     * Given to the job so it can report numeric progress, free status text or a failure while it
     * runs; each call moves its dialog or callback work onto the main thread.
     */
    interface OnProgressUpdateListener {
        fun onUpdate(progress: Int)
        fun onUpdate(status: String)
        fun onError(exception: Throwable, message: String? = null)
    }

    /**
     * onJob runs on a Dispatchers.Default worker, while onError and onAfterJob are always invoked
     * from coroutines launched on the main thread.
     */
    interface CallbackListener {
        fun onJob(updateListener: OnProgressUpdateListener): Any?
        fun onError(exception: Throwable, message: String? = null)
        fun onAfterJob(result: Any?)
    }

    /**
     * Only assigned or read inside Dispatchers.Main coroutines, so all dialog access happens on
     * the main thread.
     */
    private var progressDialog: SyladexProgressDialog? = null

    /**
     * Dismisses any dialog already held before replacing it, so a second call leaves no earlier
     * dialog on screen; it only builds the dialog, and showProgressDialog shows it.
     */
    private fun createProgressDialog() {
        CoroutineScope(Dispatchers.Main).launch {
            if (progressDialog != null) {
                progressDialog?.dismiss()
            }
            progressDialog = SyladexProgressDialog.Builder(parent)
                    .content(progressMessage)
                    .let { if (progressWarningDialog != null) it.warningMessage(progressWarningDialog) else it }
                    .build()
            progressDialog?.setCancelable(false)
        }
    }

    /**
     * For example, 42 with progressMessage "Saving" gives "Saving 42 %"; with a null
     * progressMessage the localized update words become the prefix instead.
     */
    private fun buildExtendedProgressDialogMessage(progress: Int): String {
        return "${progressMessage ?: localizer.getString(R.string.progressdialog_update_words)} $progress %"
    }

    /**
     * Status text is shown exactly as given, with no prefix or percent sign.
     */
    private fun buildExtendedProgressDialogMessage(progress: String): String {
        return progress
    }

    /**
     * Same as createProgressDialog but with the progress text as content; the only caller uses it
     * when no dialog exists yet, and the dialog is not shown here.
     */
    private fun createExtendedProgressDialog(progress: Int) {
        CoroutineScope(Dispatchers.Main).launch {
            if (progressDialog != null) {
                progressDialog?.dismiss()
            }
            progressDialog = SyladexProgressDialog.Builder(parent)
                    .content(buildExtendedProgressDialogMessage(progress))
                    .let { if (progressWarningDialog != null) it.warningMessage(progressWarningDialog) else it }
                    .build()
            progressDialog?.setCancelable(false)
        }
    }

    private fun createExtendedProgressDialog(progress: String) {
        CoroutineScope(Dispatchers.Main).launch {
            if (progressDialog != null) {
                progressDialog?.dismiss()
            }
            progressDialog = SyladexProgressDialog.Builder(parent)
                    .content(buildExtendedProgressDialogMessage(progress))
                    .let { if (progressWarningDialog != null) it.warningMessage(progressWarningDialog) else it }
                    .build()
            progressDialog?.setCancelable(false)
        }
    }

    /**
     * Rewrites the text of the existing dialog in place; only if none exists is a new one built.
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

    private fun updateExtendedProgressDialog(progress: String) {
        CoroutineScope(Dispatchers.Main).launch {
            if (progressDialog == null) {
                createExtendedProgressDialog(progress)
            } else {
                progressDialog?.updateMessage(buildExtendedProgressDialogMessage(progress))
            }
        }
    }

    /**
     * Leaves progressDialog set, so later progress updates go to updateMessage on this same dialog
     * instead of building a new one.
     */
    internal fun dismissProgressDialog() {
        CoroutineScope(Dispatchers.Main).launch {
            progressDialog?.dismiss()
        }
    }

    /**
     * Does nothing if no dialog has been assigned yet.
     */
    private fun showProgressDialog() {
        CoroutineScope(Dispatchers.Main).launch {
            progressDialog?.show()
        }
    }

    fun execute() {
        // Catches anything onJob throws: the error goes to onError with no message, the dialog is
        // dismissed and onAfterJob receives null, as on the path where the job reports an error
        // itself.
        val coroutineExceptionHandler = CoroutineExceptionHandler { _, e ->
            CoroutineScope(Dispatchers.Main).launch {
                callback.onError(e)
            }
            dismissProgressDialog()
            CoroutineScope(Dispatchers.Main).launch {
                callback.onAfterJob(null)
            }
        }
        // The job runs off the main thread on Dispatchers.Default; dialog work is only queued from
        // here.
        CoroutineScope(Dispatchers.Default).launch(coroutineExceptionHandler) {
            createProgressDialog()
            showProgressDialog()

            // Set by the listener's onError so that normal completion below does not call
            // onAfterJob a second time.
            var errorReported = false
            val onProgressListener = object : OnProgressUpdateListener {
                override fun onUpdate(progress: Int) {
                    CoroutineScope(Dispatchers.Main).launch {
                        updateExtendedProgressDialog(progress)
                    }
                }

                override fun onUpdate(status: String) {
                    CoroutineScope(Dispatchers.Main).launch {
                        updateExtendedProgressDialog(status)
                    }
                }

                // This does not stop onJob. If onJob still returns, its result is dropped, so
                // onAfterJob runs only once, with null.
                override fun onError(exception: Throwable, message: String?) {
                    errorReported = true
                    CoroutineScope(Dispatchers.Main).launch {
                        callback.onError(exception, message)
                    }
                    dismissProgressDialog()
                    CoroutineScope(Dispatchers.Main).launch {
                        callback.onAfterJob(null)
                    }
                }
            }

            // Blocks this worker coroutine until the job returns; unless it reported an error, its
            // return value goes to onAfterJob unchanged, null included.
            val result = callback.onJob(onProgressListener)
            // Runs on success and after a reported error alike; the check below only decides
            // whether onAfterJob still needs calling.
            dismissProgressDialog()
            if (!errorReported) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback.onAfterJob(result)
                }
            }
        }
    }
}
