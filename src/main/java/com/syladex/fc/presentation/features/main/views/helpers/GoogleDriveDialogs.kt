/*
 * Shows the Google Drive synchronization dialogs on one AppCompatActivity and reports the user's
 * choice back through an OnSuccessListener, mostly as a SyncType and once as a Boolean. Each
 * public method only launches a coroutine on the activity's lifecycleScope, so the dialog is built
 * and shown inside that scope rather than directly in the caller's frame. Two progress dialogs
 * live in nullable fields: a show method creates and stores one, updateProgressDialog rewrites the
 * sync dialog's text, and a dismiss method hides it and clears the field. Strings, date formatting
 * and the premium flag come from the application's provider each time they are read.
 */
package com.syladex.fc.presentation.features.main.views.helpers

import android.app.Dialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.tasks.OnSuccessListener
import com.syladex.fc.R
import com.syladex.fc.domain.enums.google_drive.SyncType
import com.syladex.fc.domain.enums.google_drive.SynchronizationStatus
import com.syladex.fc.infrastructure.helpers.date_format.DateFormatHelper
import com.syladex.fc.presentation.dialogs.UnlockPremiumFeatureDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexCustomLayoutDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog
import com.syladex.fc.presentation.dialogs.progress.ExtendedProgressDialog
import com.syladex.fc.presentation.enums.SeverityType
import com.syladex.fc.presentation.features.app.MainApplication
import kotlinx.coroutines.launch
import app.util2.Localizer
import app.util2.getResourceValue
import java.util.Date

/**
 * Every property below casts applicationContext to MainApplication, so the activity must run
 * inside that application or the first read throws ClassCastException.
 */
class GoogleDriveDialogs(private val _activity: AppCompatActivity) {
    /**
     * Written by showProgressDialog, read by updateProgressDialog and reset by
     * dismissProgressDialog; while it is null, update and dismiss do nothing.
     */
    private var _progressDialog: ExtendedProgressDialog? = null
    private var _restoringProgressDialog: ExtendedProgressDialog? = null

    /**
     * These getters are recomputed on every read and nothing is cached, so they always reflect the
     * provider's current objects.
     */
    private val dateFormatHelper: DateFormatHelper
        get() = (_activity.applicationContext as MainApplication).provider.infrastructure.helpers.dateFormatHelper

    private val localizer: Localizer
        get() = (_activity.applicationContext as MainApplication).provider.infrastructure.cores.localizer

    private val application: MainApplication
        get() = (_activity.applicationContext as MainApplication)

    /**
     * Read once per showProgressDialog call and passed, negated, as the last constructor argument
     * of the sync progress dialog.
     */
    private val isPremium: Boolean
        get() = application.provider.services.billingService.isPremium()

    /**
     * Confirming reports DELETE_AND_UPLOAD and cancelling reports CANCEL, so the caller has to
     * handle both values.
     */
    fun runDeleteAndUploadDialog(onSuccess: OnSuccessListener<SyncType>) {
        _activity.lifecycleScope.launch {
            SyladexPopupDialog
                .Builder(_activity)
                .content(
                    localizer.getStringFromHtml(R.string.dialog_delete_and_upload),
                )
                .restrictWidth(_activity.getResourceValue(R.dimen.investPopupDialogSize).float)
                .positiveButtonText(
                    localizer.getString(R.string.dialog_button_continue),
                )
                .negativeButtonText(
                    localizer.getString(R.string.dialog_cancel_button),
                )
                .severity(SeverityType.WARNING)
                .onPositive { onSuccess.onSuccess(SyncType.DELETE_AND_UPLOAD) }
                .onNegative { onSuccess.onSuccess(SyncType.CANCEL) }
                .show()
        }
    }

    fun runDownloadAndUploadNewDialog(
        lastTimeSync: Date?,
        onSuccess: OnSuccessListener<SyncType>,
    ) {
        // Computed before the coroutine starts: a null date yields the "never" string, otherwise
        // the date's epoch milliseconds go to getTimeDiffAsDuration, and the result fills the
        // date_diff_label placeholder.
        val timeDiffAsDuration = lastTimeSync?.let {
            dateFormatHelper.getTimeDiffAsDuration(lastTimeSync.time)
        } ?: localizer.getString(R.string.time_never)

        _activity.lifecycleScope.launch {
            SyladexCustomLayoutDialog
                .Builder(_activity)
                .restrictWidth(_activity.getResourceValue(R.dimen.investPopupDialogSize).float)
                .layout(R.layout.dialog_first_synchronization_new)
                .setResultListener(object : SyladexCustomLayoutDialog.OnDialogClickListener {
                    override fun onClick(dialog: Dialog, resultCode: Int) {
                        // resultCode is the id of the clicked view, and only the three ids
                        // registered with addClickableView are expected; any other id falls
                        // through to CANCEL, the same as the close icon.
                        val syncType = when (resultCode) {
                            R.id.imageview_close -> SyncType.CANCEL
                            // Choosing to copy from Drive maps to LOAD_FROM_DISK, the same value
                            // the other confirm dialogs use for loading remote data.
                            R.id.linearlayout_copy_from_google_drive -> SyncType.LOAD_FROM_DISK
                            R.id.linearlayout_upload_local_data -> SyncType.DELETE_AND_UPLOAD
                            else -> SyncType.CANCEL
                        }
                        onSuccess.onSuccess(syncType)
                    }
                })
                .setTextForView(
                    R.id.textview_last_synchronization_date,
                    localizer.getString(R.string.date_diff_label, timeDiffAsDuration),
                )
                .addClickableView(R.id.imageview_close)
                .addClickableView(R.id.linearlayout_copy_from_google_drive)
                .addClickableView(R.id.linearlayout_upload_local_data)
                .build()
                .show()
        }
    }

    /**
     * The positive button reports LOAD_FROM_DISK and the negative one reports CANCEL.
     */
    fun runDeleteLocalDataAndLoadDataFromGoogleDriveDialog(onSuccess: OnSuccessListener<SyncType>) {
        _activity.lifecycleScope.launch {
            SyladexPopupDialog
                .Builder(_activity)
                .content(
                    localizer.getStringFromHtml(R.string.dialog_delete_local_data_and_upload_from_google_drive),
                )
                .restrictWidth(_activity.getResourceValue(R.dimen.investPopupDialogSize).float)
                .positiveButtonText(
                    localizer.getString(R.string.dialog_button_continue),
                )
                .negativeButtonText(
                    localizer.getString(R.string.dialog_cancel_button),
                )
                .severity(SeverityType.WARNING)
                .onPositive { onSuccess.onSuccess(SyncType.LOAD_FROM_DISK) }
                .onNegative { onSuccess.onSuccess(SyncType.CANCEL) }
                .show()
        }
    }

    /**
     * Reports true when the explore button is pressed and false on close. Unlike the other
     * dialogs, its width comes from popupInfoDialogSize.
     */
    fun runTrySyncSeveralDevicesButAvailableOnlyInPremium(onSuccess: OnSuccessListener<Boolean>) {
        _activity.lifecycleScope.launch {
            UnlockPremiumFeatureDialog.Builder(_activity)
                .content(
                    content = localizer.getString(R.string.dialog_sync_several_devices_but_only_in_premium),
                )
                .setExploreButtonText(localizer.getString(R.string.dialog_explore_premium_features_button_text))
                .changePremiumImage(R.drawable.premium_feature_sync_devices)
                .restrictWidth(_activity.getResourceValue(R.dimen.popupInfoDialogSize).float)
                .setCloseButtonListener {
                    // The close path reports false, so the caller should treat false as a decline
                    // and not as an error.
                    onSuccess.onSuccess(false)
                }
                .setExploreButtonListener {
                    onSuccess.onSuccess(true)
                }
                .build()
                .show()
        }
    }

    /**
     * Gives the same two outcomes as the delete-local-data dialog, LOAD_FROM_DISK or CANCEL, but
     * with different warning text.
     */
    fun runTrySyncSeveralDevicesDialog(onSuccess: OnSuccessListener<SyncType>) {
        _activity.lifecycleScope.launch {
            SyladexPopupDialog
                .Builder(_activity)
                .content(
                    localizer.getStringFromHtml(R.string.dialog_sync_several_devices),
                )
                .restrictWidth(_activity.getResourceValue(R.dimen.investPopupDialogSize).float)
                .severity(SeverityType.WARNING)
                .positiveButtonText(
                    localizer.getString(R.string.dialog_button_continue),
                )
                .negativeButtonText(
                    localizer.getString(R.string.dialog_cancel_button),
                )
                .onPositive { onSuccess.onSuccess(SyncType.LOAD_FROM_DISK) }
                .onNegative { onSuccess.onSuccess(SyncType.CANCEL) }
                .show()
        }
    }

    fun showProgressDialog() {
        _activity.lifecycleScope.launch {
            // Assigning the field replaces any earlier reference without hiding that earlier
            // dialog, so a second show call without a dismiss leaves the older dialog untracked.
            _progressDialog =
                ExtendedProgressDialog(_activity, localizer.getString(R.string.synchronization_progress_connecting), localizer.getString(R.string.dialog_progress_warning_not_close_the_app), !isPremium)
                    .also { it?.show() }
        }
    }

    fun updateProgressDialog(synchronizationStatus: SynchronizationStatus) {
        _activity.lifecycleScope.launch {
            val progressText =
                when (synchronizationStatus) {
                    // Maps each status to the resource for its progress text.
                    SynchronizationStatus.UPDATE_INFORMATION -> R.string.synchronization_progress_updating
                    // Downloading from Google Drive shows the downloading text.
                    SynchronizationStatus.DOWNLOAD_FROM_GOOGLE_DRIVE -> R.string.synchronization_progress_downloading
                    // Unpacking shows the unpacking text, and every status not listed falls to
                    // else, which shows the uploading text.
                    SynchronizationStatus.UNPACKING_DATA -> R.string.synchronization_progress_unpacking
                    else -> R.string.synchronization_progress_uploading
                }
            // A null field means no progress dialog is currently shown, so the text update is
            // skipped with no error.
            _progressDialog?.update(localizer.getString(progressText))
        }
    }

    fun dismissProgressDialog() {
        _activity.lifecycleScope.launch {
            // The dialog is hidden and the reference is dropped, so later updates do nothing until
            // showProgressDialog runs again.
            _progressDialog?.hide()
            _progressDialog = null
        }
    }

    /**
     * This dialog is tracked apart from the sync progress dialog, so updateProgressDialog never
     * changes its text, and it gets no premium argument.
     */
    fun showRestoringProgressDialog() {
        _activity.lifecycleScope.launch {
            _restoringProgressDialog =
                ExtendedProgressDialog(_activity, localizer.getString(R.string.progressdialog_restoring_data), localizer.getString(R.string.dialog_progress_warning_not_close_the_app))
                    .also { it?.show() }
        }
    }

    /**
     * Hides the restore dialog and clears its field; when no restore dialog is shown, the call
     * does nothing.
     */
    fun dismissRestoringProgressDialog() {
        _activity.lifecycleScope.launch {
            _restoringProgressDialog?.hide()
            _restoringProgressDialog = null
        }
    }
}
