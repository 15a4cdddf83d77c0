/*
 * Runs a caller-supplied job off the UI thread via AsyncTask while a non-cancelable progress
 * dialog is shown. onPreExecute builds the dialog and shows it either at once or after
 * dialogShowDelay milliseconds. doInBackground runs onJob, and onPostExecute hands the outcome to
 * onAfterJob, then clears started and dismisses the dialog. The started flag and the static
 * OBJ_LOCK, shared by every instance, keep a delayed show from firing after the job has already
 * finished.
 */
package com.syladex.fc.util;

import U2.g_2;
import app.util2.Logger;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.syladex.fc.R;
import com.syladex.fc.dialogs.SyladexProgressDialog;

public class AsyncJobMaker extends AsyncTask<Void, Void, Boolean> {
    private static final Object OBJ_LOCK = new Object();

    private final ICallback callback;
	private Dialog progressDialog;
    private final Context parent;
    private final g_2 localizer;
	private final Integer progressDialogMessageId;
	private boolean started = false;
	private Long dialogShowDelay;

	public AsyncJobMaker(ICallback callback, Context parent) {
        this(callback, parent, null);
    }

	public AsyncJobMaker(ICallback callback, Context parent, Long delayToShowProgressDialog) {
		// Without a localizer the dialog gets null content, so the -1 message id is never looked
		// up.
		this(callback, parent, null, -1, delayToShowProgressDialog);
	}

	public AsyncJobMaker(ICallback callback, Context parent, g_2 localizer, Integer progressDialogMessageId)
	{
		this(callback, parent, localizer, progressDialogMessageId, null);
	}

	public AsyncJobMaker(ICallback callback, Context parent, g_2 localizer, Integer progressDialogMessageId, Long dialogShowDelay){
		this.callback = callback;
		this.parent = parent;
		this.localizer = localizer;
		this.progressDialogMessageId = progressDialogMessageId;
		this.dialogShowDelay = dialogShowDelay;
	}

	private void dismissProgressDialog()
	{
		try {
			this.progressDialog.dismiss();
		} catch (Exception e) {
			Logger2.getInstance().error(e.getMessage(), e);
		}
	}

	private void showProgressDialog()
	{
		try {
			this.progressDialog.show();
		} catch (Exception e) {
			Logger2.getInstance().error(e.getMessage(), e);
		}
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		SyladexProgressDialog.Builder builder = new SyladexProgressDialog.Builder(this.parent);
		// A null message id falls back to the default updating-list string.
		if (this.localizer != null)
			builder = builder.content(this.localizer.d(progressDialogMessageId != null ? progressDialogMessageId : R.string.progressdialog_updating_baselist));
		else
			builder = builder.content(null);
		this.progressDialog = builder.build();
		// Back press cannot close the dialog; it goes away only through dismissProgressDialog in
		// onPostExecute.
		this.progressDialog.setCancelable(false);

		started = true;

		if (dialogShowDelay != null) {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					synchronized (OBJ_LOCK) {
						// This is checked under the lock, so a delay longer than the job sees
						// started as false and shows nothing.
						if (started && !progressDialog.isShowing())
							showProgressDialog();
					}
				}
			}, dialogShowDelay);

		}
		else
			showProgressDialog();
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		// Stays false whenever onJob throws; the exception is only printed.
		Boolean result = Boolean.valueOf(false);
		try {
			this.callback.onJob();			
			result = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);
		// onAfterJob runs on the UI thread before the dialog is dismissed.
		this.callback.onAfterJob(result);
		synchronized (OBJ_LOCK) {
			started = false;
			dismissProgressDialog();
		}
	}
	
	public static interface ICallback {
		public void onJob() throws Exception;
		public void onAfterJob(Boolean jobResult);
	}
}
