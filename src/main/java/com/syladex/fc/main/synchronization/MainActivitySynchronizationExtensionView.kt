/*
 * Turns the synchronization presenter's state streams into Google Drive progress indicators,
 * dialogs and toasts on a MainActivity. Subscriptions run on the activity's lifecycleScope and are
 * set up only in onCreateHolder, after the base holder's own setup. Most handlers act only when
 * the emitted state is visible, while the two progress streams also dismiss their dialog. Several
 * dialogs send the user's choice back to the presenter, so control goes presenter to view to user
 * and back. All text comes from the shared Localizer, and one GoogleDriveDialogs instance owns
 * both progress dialogs, so every show, update and dismiss acts on that same object.
 */
package com.syladex.fc.main.synchronization

import U2.DimensionResolver
import U2.Localizer

import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.syladex.fc.R
import com.syladex.fc.data.gdrive.GoogleDriveDialogs
import com.syladex.fc.data.gdrive.enums.SynchronizationStatus
import com.syladex.fc.dialogfragments.views.GoogleDriveIntroDialog
import com.syladex.fc.dialogs.SyladexPopupDialog
import com.syladex.fc.dialogs.SyladexToast
import com.syladex.fc.dialogs.OneButtonDialog
import com.syladex.fc.main.MainActivity
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.mvp.base.ViewPropertiesSubscriptionHolder
import com.syladex.fc.mvp.states.ExtendedActionState
import com.syladex.fc.mvp.states.VisibleState
import com.syladex.fc.preferences.HintManager
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.enums.SeverityType

class MainActivitySynchronizationExtensionView : ViewPropertiesSubscriptionHolder {
    /**
     * Used as the Context for every dialog and toast, and as the thread target for runOnUiThread.
     */
    private val _activity: MainActivity
    private val _application: MainApplication
    /**
     * Internal rather than private, so code elsewhere in the module can reach the presenter
     * through this view.
     */
    internal val _presenter: MainActivitySynchronizationExtensionPresenter
    private val _localizer: Localizer
    /**
     * Holds the synchronization and restoring progress dialogs between emissions, so that a later
     * update or dismiss finds the dialog that an earlier emission showed.
     */
    private val _googleDriveDialogs: GoogleDriveDialogs

    /**
     * The lifecycleScope goes to the base holder, which ties the subscriptions to the activity's
     * lifecycle.
     */
    constructor(presenter: MainActivitySynchronizationExtensionPresenter, activity: MainActivity) : super(activity.lifecycleScope) {
        this._activity = activity
        this._presenter = presenter
        val applicationContext = activity.applicationContext
        // This cast throws ClassCastException if the application context is not a MainApplication.
        this._application = applicationContext as MainApplication
        val provider = this._application.generalProvider.servicesProvider
        this._localizer = provider.localizer
        // The localizer is assigned first because GoogleDriveDialogs is built with it.
        this._googleDriveDialogs = GoogleDriveDialogs(activity, this._localizer)
    }

    /**
     * Wires each presenter property to one show method and is called only from onCreateHolder.
     */
    private fun assignListeners() {
        // The data is force-unwrapped and cast, so a null payload throws NullPointerException and
        // a non-SynchronizationStatus payload throws ClassCastException.
        subscribe(_presenter.progressDialog) { progressDialogData ->
            val data = progressDialogData.data!! as SynchronizationStatus
            // For example, IN_PROGRESS, then any other status, then HIDDEN shows the dialog,
            // updates it with that status and then dismisses it.
            when (data) {
                SynchronizationStatus.HIDDEN -> _googleDriveDialogs.dismissProgressDialog()
                SynchronizationStatus.IN_PROGRESS -> _googleDriveDialogs.showProgressDialog()
                else -> _googleDriveDialogs.updateProgressDialog(progressDialogData.data as SynchronizationStatus)
            }
        }
        // Both checks run on each emission, so a visible state shows the restoring dialog and a
        // hidden state dismisses it.
        subscribe(_presenter.restoringProgressDialog) { progressDialogData ->
            progressDialogData.runIfVisible { _googleDriveDialogs.showRestoringProgressDialog() }
            progressDialogData.runIfHidden { _googleDriveDialogs.dismissRestoringProgressDialog() }
        }
        // The rest of these subscriptions react only to visible states, so a hidden emission does
        // nothing.
        subscribe(_presenter.showDialogGoogleDriveDisabled) { it.runIfVisible { showDialogGoogleDriveDisabled() } }
        subscribe(_presenter.welcomeSynchronizationDialog) { it.runIfVisible { showWelcomeSynchronizationDialog() } }
        subscribe(_presenter.dialogDriveIsFull) { it.runIfVisible { showDialogDriveIsFull() } }
        subscribe(_presenter.dialogDetachedFromGoogleDrive) { it.runIfVisible { showDialogDetachedFromGoogleDrive() } }
        subscribe(_presenter.dialogAfterNotSuccessSynchronization) { it.runIfVisible { showDialogAfterNotSuccessSynchronization() } }
        subscribe(_presenter.toastNoInternetConnection) { it.runIfVisible { showToastNoInternetConnection() } }
        subscribe(_presenter.toastSyncWasDone) { it.runIfVisible { showToastSyncWasDone() } }
        subscribe(_presenter.toastBackupWasDone) { it.runIfVisible { showToastBackupWasDone() } }
        subscribe(_presenter.toastBackupWasNotSuccessfully) { it.runIfVisible { showToastBackupWasNotSuccessfully() } }
        subscribe(_presenter.toastSynchronizationAccountDisconnected) { it.runIfVisible { showToastSynchronizationAccountDisconnected() } }
        subscribe(_presenter.dialogRecoveryBackAfterNotSuccessSynchronization) { it.runIfVisible { showDialogRecoveryBackAfterNotSuccessSynchronization() } }
        subscribe(_presenter.dialogAfterSuccessfulSynchronization) { it.runIfVisible { showDialogAfterSuccessfulSynchronization() } }
    }

    /**
     * Shows the failure notice without a close button, so the OK button is the only visible way
     * out.
     */
    private fun showDialogAfterNotSuccessSynchronization() {
        OneButtonDialog.Builder(_activity)
            .title(_localizer.getString(R.string.dialog_oops_something_went_wrong_title))
            .content(_localizer.getStringFromHtml(R.string.dialog_synchronization_not_success_backup_settings))
            .restrictWidth(DimensionResolver.resolve(_activity, R.dimen.popupInfoDialogSize).float)
            .setButtonText(_localizer.getString(R.string.dialog_ok_button))
            .showCloseButton(false)
            .setListener(object : OneButtonDialog.Listener {
                // The result and checkbox values are ignored, so any dismissal counts as declining
                // recovery.
                override fun onDismiss(result: DialogResultType, isBoxChecked: Boolean) {
                    _presenter.onNotWantToRecoveryAfterNotSuccessSyncPressed()
                }
            })
            .show()
    }

    /**
     * Posted to the UI thread with runOnUiThread.
     */
    private fun showDialogAfterSuccessfulSynchronization() {
        _activity.runOnUiThread {
            SyladexPopupDialog.Builder(_activity)
                .content(_localizer.getStringFromHtml(R.string.dialog_synchronization_was_done))
                .restrictWidth(DimensionResolver.resolve(_activity, R.dimen.investPopupDialogSize).float)
                .neverShowCheckBox(true)
                .positiveButtonText(_localizer.getString(R.string.dialog_ok_button))
                .onPositive { resultObject ->
                    if (resultObject.notShowThisMessage)
                        // Only a positive press with the checkbox ticked records the hint as
                        // displayed; this method does not check that flag before showing.
                        HintManager.getInstance().setDisplayed(HintManager.Types.HINT_AFTER_SUCCESSFUL_SYNCHRONIZATION, true)
                }
                .build()
                .show()
        }
    }

    /**
     * Posted to the UI thread, like the other dialogs that use runOnUiThread.
     */
    private fun showDialogDetachedFromGoogleDrive() {
        _activity.runOnUiThread {
            OneButtonDialog.Builder(_activity)
                .content(_localizer.getStringFromHtml(R.string.dialog_detach_from_google_drive_after_restore_backup_file))
                .restrictWidth(DimensionResolver.resolve(_activity, R.dimen.popupInfoDialogSize).float)
                .setButtonText(_localizer.getString(R.string.dialog_ok_button))
                .setListener(object : OneButtonDialog.Listener {
                    // Any dismissal, whatever its result, tells the presenter the detach notice is
                    // finished.
                    override fun onDismiss(result: DialogResultType, isBoxChecked: Boolean) {
                        _presenter.onDialogForDetachingFromGoogleDriveDismissed()
                    }
                })
                .build()
                .show()
        }
    }

    /**
     * Information only: the empty onPositive sends nothing back to the presenter.
     */
    private fun showDialogDriveIsFull() {
        _activity.runOnUiThread {
            SyladexPopupDialog.Builder(_activity)
                .content(_localizer.getString(R.string.dialog_google_drive_is_full))
                .restrictWidth(DimensionResolver.resolve(_activity, R.dimen.investPopupDialogSize).float)
                .positiveButtonText(_localizer.getString(R.string.dialog_ok_button))
                .onPositive { }
                .build()
                .show()
        }
    }

    /**
     * Uses WARNING severity, and its empty onPositive sends nothing back to the presenter.
     */
    private fun showDialogGoogleDriveDisabled() {
        _activity.runOnUiThread {
            SyladexPopupDialog
                .Builder(_activity)
                .title(_localizer.getString(R.string.dialog_something_is_not_right_title))
                .content(_localizer.getString(R.string.dialog_google_drive_disabled_text))
                .restrictWidth(DimensionResolver.resolve(_activity, R.dimen.investPopupDialogSize).float)
                .severity(SeverityType.WARNING)
                .positiveButtonText(_localizer.getString(R.string.dialog_ok_button))
                .onPositive { }
                .build()
                .show()
        }
    }

    /**
     * Yes and No map to the two presenter recovery choices, and No calls the same method that
     * dismissing the failure dialog above calls.
     */
    private fun showDialogRecoveryBackAfterNotSuccessSynchronization() {
        SyladexPopupDialog.Builder(_activity)
            .title(_localizer.getString(R.string.dialog_oops_something_went_wrong_title))
            .content(_localizer.getStringFromHtml(R.string.dialog_synchronization_settings))
            .restrictWidth(DimensionResolver.resolve(_activity, R.dimen.investPopupDialogSize).float)
            .positiveButtonText(_localizer.getString(R.string.dialog_yes_button))
            .negativeButtonText(_localizer.getString(R.string.dialog_no_button))
            .onPositive { _presenter.onWantRecoveryAfterNotSuccessSyncPressed() }
            .onNegative { _presenter.onNotWantToRecoveryAfterNotSuccessSyncPressed() }
            .show()
    }

    /**
     * A long toast with SUCCESS severity.
     */
    private fun showToastBackupWasDone() {
        SyladexToast
            .makeText(_activity, _localizer.getString(R.string.dialog_restore_whole_db_file_done), Toast.LENGTH_LONG, SeverityType.SUCCESS)
            .show()
    }

    /**
     * A long toast with ERROR severity.
     */
    private fun showToastBackupWasNotSuccessfully() {
        SyladexToast
            .makeText(_activity, _localizer.getString(R.string.toast_message_error_while_recovering_after_sync), Toast.LENGTH_LONG, SeverityType.ERROR)
            .show()
    }

    /**
     * A long toast with WARNING severity.
     */
    private fun showToastNoInternetConnection() {
        SyladexToast
            .makeText(_activity, _localizer.getString(R.string.translation_error_key_no_internet_connection), Toast.LENGTH_LONG, SeverityType.WARNING)
            .show()
    }

    /**
     * A short toast with SUCCESS severity.
     */
    private fun showToastSyncWasDone() {
        SyladexToast
            .makeText(_activity, _localizer.getString(R.string.toast_message_sync_was_done), Toast.LENGTH_SHORT, SeverityType.SUCCESS)
            .show()
    }

    /**
     * Public and tied to no presenter property in assignListeners, so it appears only when other
     * code calls it directly.
     */
    fun showToastSyncWithError() {
        SyladexToast
            .makeText(_activity, _localizer.getString(R.string.toast_message_sync_error), Toast.LENGTH_SHORT, SeverityType.WARNING)
            .show()
    }

    /**
     * A long toast that uses SUCCESS severity for the disconnect message.
     */
    private fun showToastSynchronizationAccountDisconnected() {
        SyladexToast
            .makeText(_activity, _localizer.getString(R.string.toast_message_synchronization_account_disconnect), Toast.LENGTH_LONG, SeverityType.SUCCESS)
            .show()
    }

    /**
     * The intro dialog is handed the activity's fragment manager.
     */
    private fun showWelcomeSynchronizationDialog() {
        val supportFragmentManager = _activity.supportFragmentManager
        GoogleDriveIntroDialog.show(supportFragmentManager)
    }


    /**
     * The base holder's setup runs before the listeners are assigned.
     */
    protected override fun onCreateHolder() {
        super.onCreateHolder()
        assignListeners()
    }
}
