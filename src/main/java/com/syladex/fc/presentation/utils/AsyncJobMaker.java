/*
 * Runs a caller-supplied job off the UI thread while a non-cancelable progress dialog is shown,
 * either at once or after a delay. onPreExecute builds the dialog on the UI thread and shows it or
 * schedules it. doInBackground runs ICallback.onJob and turns any exception into a false result.
 * onPostExecute passes that result to onAfterJob, then clears the started flag and dismisses the
 * dialog. The started flag and a shared lock stop a delayed show from firing after the job has
 * ended.
 */
package com.syladex.fc.presentation.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.syladex.fc.R;
import com.syladex.fc.presentation.dialogs.progress.SyladexProgressDialog;

import app.util2.Localizer;
import app.util2.Logger;

public class AsyncJobMaker extends AsyncTask<Void, Void, Boolean> {
    /**
     * Static, so this one lock is shared by every instance.
     */
    private static final Object OBJ_LOCK = new Object();
    private final ICallback callback;
    private final Context parent;
    private final Localizer localizer;
    /**
     * Read only when localizer is non-null; the short constructors store -1 but also leave
     * localizer null.
     */
    private final Integer progressDialogMessageId;
    /**
     * Delay in milliseconds for postDelayed; null shows the dialog at once.
     */
    private Long dialogShowDelay;
    private Dialog progressDialog;
    private boolean started = false;

    public AsyncJobMaker(ICallback job, Context parent, Localizer localizer, Integer progressDialogMessageId) {
        this(job, parent, localizer, progressDialogMessageId, null);
    }


    public AsyncJobMaker(ICallback job, Context parent, Localizer localizer, Integer progressDialogMessageId, Long dialogShowDelay) {
        this.callback = job;
        this.parent = parent;
        this.localizer = localizer;
        this.progressDialogMessageId = progressDialogMessageId;
        this.dialogShowDelay = dialogShowDelay;
    }


    public AsyncJobMaker(ICallback job, Context parent) {
        this.callback = job;
        this.parent = parent;
        this.localizer = null;
        this.progressDialogMessageId = -1;
        this.dialogShowDelay = null;
    }

    public AsyncJobMaker(ICallback job, Context parent, Long dialogShowDelay) {
        this.callback = job;
        this.parent = parent;
        this.localizer = null;
        this.progressDialogMessageId = -1;
        this.dialogShowDelay = dialogShowDelay;
    }

    private void dismissProgressDialog() {
        // Any exception from dismiss is logged and swallowed, so onPostExecute still finishes.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            Logger.getInstance().error(e.getMessage(), e);
        }
    }

    private void showProgressDialog() {
        try {
            progressDialog.show();
        } catch (Exception e) {
            Logger.getInstance().error(e.getMessage(), e);
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        SyladexProgressDialog.Builder dialogBuilder = new SyladexProgressDialog.Builder(parent);
        // Without a localizer the content is null; with one, a null message id falls back to the
        // updating-baselist string.
        dialogBuilder = ((localizer != null) ?
                dialogBuilder.content(localizer.getString(progressDialogMessageId != null
                        ? progressDialogMessageId
                        : R.string.progressdialog_updating_baselist))
                :
                dialogBuilder.content(null)
        );
        progressDialog = dialogBuilder.build();
        progressDialog.setCancelable(false);
        // Set before the delayed show is scheduled, so the runnable sees the job as running.
        started = true;
        if (dialogShowDelay != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Show the dialog only if the job is still running after the delay.
                    synchronized (OBJ_LOCK) {
                        // With a 500 ms delay and a job that ends after 200 ms, started is already
                        // false, so the runnable returns without showing.
                        if (!(started && !progressDialog.isShowing()))
                            return;
                        showProgressDialog();
                    }
                }
            }, dialogShowDelay);
        } else {
            showProgressDialog();
        }
    }

    @Override
    public Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            callback.onJob();
            // Reached only when onJob returns without throwing.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // onAfterJob runs on the UI thread before the dialog is dismissed.
        callback.onAfterJob(result);
        // Clearing started and dismissing under the same lock as the runnable means a show either
        // finishes before the dismiss or sees started as false.
        synchronized (OBJ_LOCK) {
            started = false;
            dismissProgressDialog();
        }
    }

    public interface ICallback {
        void onJob() throws Exception;

        void onAfterJob(Boolean result);
    }
}
