/*
 * Builds the Google Drive synchronization dialogs for one activity and reports the user's choice
 * back through `OnSuccessListener` callbacks, as a `SyncType` or, for the premium prompt, a
 * `Boolean`. Every public method does its dialog work inside a coroutine on the activity's
 * `lifecycleScope`, so the dialog appears after the call returns and is not shown once that scope
 * is cancelled. Two nullable fields hold the long-running progress dialogs. Call a show method
 * before the matching update or dismiss, because those reach the dialog only through the field and
 * do nothing while it is null.
 */
package com.syladex.fc.data.gdrive

import android.app.Dialog
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.tasks.OnSuccessListener
import com.syladex.fc.R
import com.syladex.fc.data.gdrive.enums.SyncType
import com.syladex.fc.data.gdrive.enums.SynchronizationStatus
import com.syladex.fc.dialogs.ExtendedProgressDialog
import com.syladex.fc.dialogs.SyladexCustomLayoutDialog
import com.syladex.fc.dialogs.SyladexPopupDialog
import com.syladex.fc.dialogs.UnlockPremiumFeatureDialog
import com.syladex.fc.helpers.data_format.DateFormatHelper
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.presentation.enums.SeverityType
import kotlinx.coroutines.launch
import java.util.Date
import U2.Localizer
import U2.ResourceUtils

/**
 * Takes the host activity, which supplies the coroutine scope, the dialog context and the
 * application, and the localizer that supplies every user-visible string except one.
 */
class GoogleDriveDialogs (private val _activity: ComponentActivity, private val _localizer: Localizer) {
    /**
     * Holds the synchronization progress dialog, or null when none is shown. `showProgressDialog`
     * sets it and `dismissProgressDialog` clears it.
     */
    private var _progressDialog: ExtendedProgressDialog? = null
    /**
     * Holds the restore progress dialog. It follows the same null rules as `_progressDialog` but
     * is managed through its own show and dismiss pair.
     */
    private var _restoringProgressDialog: ExtendedProgressDialog? = null
    /**
     * Re-read on every access. The cast throws if the application context is not a
     * `MainApplication`.
     */
    private val _application: MainApplication
        get() = _activity.applicationContext as MainApplication
    private val _dateFormatHelper: DateFormatHelper
        get() = _application.generalProvider.helpersProvider.dateFormatHelper
    /**
     * Hides and forgets the current progress dialog. Calling it with nothing shown is a no-op
     * thanks to the safe call.
     */
    fun dismissProgressDialog() {
        _activity.lifecycleScope.launch() {
            _progressDialog?.hide()
            _progressDialog = null
        }
    }

    fun dismissRestoringProgressDialog() {
        _activity.lifecycleScope.launch() {
            _restoringProgressDialog?.hide()
            _restoringProgressDialog = null
        }
    }

    /**
     * Positive reports `DELETE_AND_UPLOAD` and negative reports `CANCEL`. The dialog object passed
     * to each handler is ignored.
     */
    fun runDeleteAndUploadDialog(onSuccess: OnSuccessListener<SyncType>) {
        _activity.lifecycleScope.launch() {
        SyladexPopupDialog.Builder(_activity)
            .content(_localizer.getStringFromHtml(R.string.dialog_delete_and_upload))
            .restrictWidth(
                ResourceUtils.getTypedValue(_activity, R.dimen.investPopupDialogSize).getFloat(),
            ).positiveButtonText(_localizer.getString(R.string.dialog_button_continue))
            .negativeButtonText(_localizer.getString(R.string.dialog_cancel_button))
            .severity(SeverityType.WARNING)
            .onPositive { dialog -> onSuccess.onSuccess(SyncType.DELETE_AND_UPLOAD) }
            .onNegative { dialog -> onSuccess.onSuccess(SyncType.CANCEL) }
            .show()
        }
    }

    /**
     * Asks before replacing local data with the Drive copy. Continue maps to `LOAD_FROM_DISK` and
     * cancel maps to `CANCEL`.
     */
    fun runDeleteLocalDataAndLoadDataFromGoogleDriveDialog(onSuccess: OnSuccessListener<SyncType>) {
        _activity.lifecycleScope.launch() {
            SyladexPopupDialog.Builder(_activity)
                .content(_localizer.getStringFromHtml(R.string.dialog_delete_local_data_and_upload_from_google_drive))
                .restrictWidth(
                    ResourceUtils.getTypedValue(_activity, R.dimen.investPopupDialogSize).getFloat(),
                ).positiveButtonText(_localizer.getString(R.string.dialog_button_continue))
                .negativeButtonText(_localizer.getString(R.string.dialog_cancel_button))
                .severity(SeverityType.WARNING)
                .onPositive { dialog -> onSuccess.onSuccess(SyncType.LOAD_FROM_DISK) }
                .onNegative { dialog -> onSuccess.onSuccess(SyncType.CANCEL) }
                .show()
        }
    }

    /**
     * The duration text is computed right away, before the coroutine is launched. A null
     * `lastTimeSync` makes the label's argument the localized "never" string instead of a
     * duration.
     */
    fun runDownloadAndUploadNewDialog(lastTimeSync: Date?, onSuccess: OnSuccessListener<SyncType>) {
        val timeDiffAsDuration: String =
            lastTimeSync?.let { _dateFormatHelper.getTimeDiffAsDuration(it.time) }
                ?: _localizer.getString(R.string.time_never)
        _activity.lifecycleScope.launch {
SyladexCustomLayoutDialog.Builder(_activity)
            .restrictWidth(
                ResourceUtils.getTypedValue(_activity, R.dimen.investPopupDialogSize).getFloat(),
            ).layout(R.layout.dialog_first_synchronization_new)
            .setResultListener(
                object : SyladexCustomLayoutDialog.OnDialogClickListener {
                    // Runs for any of the three views registered below with `addClickableView`.
                    // The view's id arrives as `resultCode`.
                    override fun onClick(dialog: Dialog, resultCode: Int) {
                        // Tapping "copy from Drive" gives `LOAD_FROM_DISK` and "upload local"
                        // gives `DELETE_AND_UPLOAD`. The close icon and any other id both give
                        // `CANCEL`, so the caller always receives a value.
                        val selectedType = when (resultCode) {
                            R.id.linearlayout_copy_from_google_drive -> SyncType.LOAD_FROM_DISK
                            R.id.linearlayout_upload_local_data -> SyncType.DELETE_AND_UPLOAD
                            R.id.imageview_close -> SyncType.CANCEL
                            else -> SyncType.CANCEL
                        }
                        onSuccess.onSuccess(selectedType)
                    }
                },
            ).setTextForView(
                R.id.textview_last_synchronization_date,
                _localizer.getString(R.string.date_diff_label, timeDiffAsDuration),
            )
            .addClickableView(R.id.imageview_close)
            .addClickableView(R.id.linearlayout_copy_from_google_drive)
            .addClickableView(R.id.linearlayout_upload_local_data)
            .build()
            .show()
        }

    }

    /**
     * Reports `true` when the explore button is tapped and `false` on close. This dialog uses the
     * narrower `popupInfoDialogSize` width, unlike the other popups.
     */
    fun runTrySyncSeveralDevicesButAvailableOnlyInPremium(onSuccess: OnSuccessListener<Boolean>) {
        _activity.lifecycleScope.launch() {
            UnlockPremiumFeatureDialog.Builder(_activity)
                .content(_localizer.getStringFromHtml(R.string.dialog_sync_several_devices_but_only_in_premium))
                .setExploreButtonText(_localizer.getString(R.string.dialog_explore_premium_features_button_text))
                .restrictWidth(
                    ResourceUtils.getTypedValue(_activity, R.dimen.popupInfoDialogSize).getFloat(),
                )
                .setCloseButtonListener { _ -> onSuccess.onSuccess(false) }
                .setExploreButtonListener { _ -> onSuccess.onSuccess(true) }
                .build()
                .show()
        }
    }

    /**
     * Takes the content through `Localizer.getInstance()` and the button labels through
     * `_localizer`. Continue reports `LOAD_FROM_DISK`, the same value as the delete-local-data
     * dialog.
     */
    fun runTrySyncSeveralDevicesDialog(onSuccess: OnSuccessListener<SyncType>) {
        _activity.lifecycleScope.launch() {
            SyladexPopupDialog.Builder(_activity)
                .content(Localizer.getInstance().getStringFromHtml(R.string.dialog_sync_several_devices))
                .restrictWidth(
                    ResourceUtils.getTypedValue(_activity, R.dimen.investPopupDialogSize).getFloat(),
                ).severity(SeverityType.WARNING)
                .positiveButtonText(_localizer.getString(R.string.dialog_button_continue))
                .negativeButtonText(_localizer.getString(R.string.dialog_cancel_button))
                .onPositive { dialog -> onSuccess.onSuccess(SyncType.LOAD_FROM_DISK) }
                .onNegative { dialog -> onSuccess.onSuccess(SyncType.CANCEL) }
                .show()
        }
    }

    /**
     * Each call builds a fresh dialog that starts with the "connecting" message. It overwrites the
     * field, so only the most recently shown dialog can later be updated or dismissed here.
     */
    fun showProgressDialog() {
        _activity.lifecycleScope.launch() {
            _progressDialog = ExtendedProgressDialog(
                _activity,
                _localizer.getString(R.string.synchronization_progress_connecting),
                _localizer.getString(R.string.dialog_progress_warning_not_close_the_app),
            )
            _progressDialog?.show()
        }
    }

    /**
     * Builds the restore dialog with the same "do not close the app" warning as the sync dialog.
     */
    fun showRestoringProgressDialog() {
        _activity.lifecycleScope.launch() {
            _restoringProgressDialog = ExtendedProgressDialog(
                _activity,
                _localizer.getString(R.string.progressdialog_restoring_data),
                _localizer.getString(R.string.dialog_progress_warning_not_close_the_app),
            )
            _restoringProgressDialog?.show()
        }
    }

    /**
     * Replaces only the main text of the synchronization dialog. It does nothing if no dialog is
     * set when the coroutine runs.
     */
    fun updateProgressDialog(synchronizationStatus: SynchronizationStatus) {
        _activity.lifecycleScope.launch() {
            // For example, `UNPACKING_DATA` selects the unpacking text. Every status not listed,
            // uploading included, falls through to the uploading text.
            val synchronizationProgressDownloading = when (synchronizationStatus) {
                SynchronizationStatus.DOWNLOAD_FROM_GOOGLE_DRIVE -> R.string.synchronization_progress_downloading
                SynchronizationStatus.UPDATE_INFORMATION -> R.string.synchronization_progress_updating
                SynchronizationStatus.UNPACKING_DATA -> R.string.synchronization_progress_unpacking
                else -> R.string.synchronization_progress_uploading
            }
            _progressDialog?.update(_localizer.getString(synchronizationProgressDownloading))
        }
    }
}
