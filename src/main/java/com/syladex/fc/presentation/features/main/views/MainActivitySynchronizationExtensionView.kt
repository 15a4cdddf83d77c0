/*
 * Turns the presenter's Google Drive synchronization and backup state streams into UI on the main
 * activity: progress dialogs, popups and toasts. When the holder is created, onCreateHolder
 * registers one subscription per presenter stream through the base class, which is built on the
 * activity's lifecycleScope. Each callback checks the delivered state and, in most cases only when
 * it is visible, builds a dialog or toast with text from the application's localizer. Choices made
 * in three of the dialogs go back to the presenter through its on...Pressed and on...Dismissed
 * methods. The success dialog can also record a hint flag in the HintManager.
 */
package com.syladex.fc.presentation.features.main.views

import app.util2.getResourceValue
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.syladex.fc.R
import com.syladex.fc.app.base.SubscriptionsHolderImpl
import com.syladex.fc.app.states.ExtendedActionState
import com.syladex.fc.app.states.VisibleState
import com.syladex.fc.domain.enums.google_drive.SynchronizationStatus
import com.syladex.fc.infrastructure.managers.hints.HintManager
import com.syladex.fc.presentation.dialogfragments.views.GoogleDriveIntroDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexToast
import com.syladex.fc.presentation.dialogs.popup.OneButtonDialog
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.enums.SeverityType
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.features.main.screens.MainActivity
import com.syladex.fc.presentation.features.main.views.helpers.GoogleDriveDialogs

/**
 * Reacts to state owned by the presenter and reports user choices back to it; it keeps no sync
 * state of its own apart from the dialogs held by googleDriveDialogs.
 */
class MainActivitySynchronizationExtensionView (
    private val presenter: MainActivitySynchronizationExtensionPresenter,
    private val activity: MainActivity) : SubscriptionsHolderImpl(activity.lifecycleScope) {

    /**
     * The cast throws ClassCastException if the activity's application context is not a
     * MainApplication; localizer and hintManager below are read from its provider once, at
     * construction.
     */
    private val application: MainApplication = activity.applicationContext as MainApplication
    private val localizer = application.provider.infrastructure.cores.localizer
    private val hintManager: HintManager = application.provider.infrastructure.managers.hintManager

    /**
     * A single instance is kept so that showing, updating and dismissing the sync and restoring
     * progress dialogs all act on the same dialogs.
     */
    private val googleDriveDialogs = GoogleDriveDialogs(activity)

    /**
     * The base implementation runs first, and only then are the subscriptions added.
     */
    override fun onCreateHolder() {
        super.onCreateHolder()

        assignListeners()
    }

    /**
     * Fourteen subscriptions, one per presenter stream; a stream not subscribed here produces no
     * UI from this class. showToastSyncWithError is not wired to any stream and has to be called
     * directly.
     */
    private fun assignListeners() {
        assignProgressBarStatusTracker()
        assignBackupProgressDialogTracker()
        assignOpenGoogleDriveDisabledDialogTracker()
        assignOpenWelcomeDialogTracker()
        assignOpenDriveIsFullDialogTracker()
        assignOpenDriveIsDetachedDialogTracker()
        assignOpenDialogAfterNotSuccessSynchronizationTracker()
        assignShowNoInternetToastTracker()
        assignShowSyncWasDoneToastTracker()
        assignShowBackupDoneToastTracker()
        assignShowBackupNotDoneToastTracker()
        assignShowAccountDisconnectedToastTracker()
        assignShowDialogRecoveryBackAfterNotSuccessSynchronizationTracker()
        assignShowDialogAfterSuccessfulSynchronizationTracker()
    }

    private fun assignOpenWelcomeDialogTracker() {
        // The callback passes this explicitly as view; every tracker below follows the same
        // pattern, with a handler taking the view and the state.
        subscribe(presenter.welcomeSynchronizationDialog) { onWelcomeStateChanged(this, it) }
    }
    private fun onWelcomeStateChanged(view: MainActivitySynchronizationExtensionView, it: VisibleState.Data) {
        // Only a visible state opens the intro dialog; a hidden state does nothing here, so
        // closing the dialog is left to the dialog itself.
        it.runIfVisible {
            view.showWelcomeSynchronizationDialog()
        }
    }
    private fun showWelcomeSynchronizationDialog() {
        val fragmentManager = activity.supportFragmentManager
        // Shown through the activity's support fragment manager, so it is a fragment-based dialog
        // rather than one of the builder popups used elsewhere.
        GoogleDriveIntroDialog.show(fragmentManager)
    }

    private fun assignOpenDriveIsFullDialogTracker() {
        subscribe(presenter.dialogDriveIsFull) { onDriveIsFullStateChanged(this, it) }
    }
    private fun onDriveIsFullStateChanged(view: MainActivitySynchronizationExtensionView, it: VisibleState.Data) {
        it.runIfVisible {
            view.showDialogDriveIsFull()
        }
    }
    private fun showDialogDriveIsFull() {
        // runOnUiThread runs the action immediately when already on the main thread and posts it
        // otherwise, so the popup is always built on the main thread.
        activity.runOnUiThread(  ) { showDialogDriveIsFullAction(this) }
    }
    private fun showDialogDriveIsFullAction(view: MainActivitySynchronizationExtensionView) {
        // Info-only popup: the positive handler is empty, so pressing OK sends nothing to the
        // presenter.
        SyladexPopupDialog.Builder(view.activity)
            .content(view.localizer.getString(R.string.dialog_google_drive_is_full))
            .restrictWidth(view.activity.getResourceValue(R.dimen.investPopupDialogSize).float)
            .positiveButtonText(view.localizer.getString(R.string.dialog_ok_button))
            .onPositive { }
            .build()
            .show()
    }

    private fun assignOpenGoogleDriveDisabledDialogTracker() {
        subscribe(presenter.showDialogGoogleDriveDisabled) { onGoogleDriveDisabledStateChanged(this, it) }
    }
    private fun onGoogleDriveDisabledStateChanged(view: MainActivitySynchronizationExtensionView, it: VisibleState.Data) {
       it.runIfVisible {
            view.showDialogGoogleDriveDisabled()
        }
    }
    private fun showDialogGoogleDriveDisabled() {
        activity.runOnUiThread(  ) { showDialogGoogleDriveDisabledAction(this) }
    }
    private fun showDialogGoogleDriveDisabledAction(view: MainActivitySynchronizationExtensionView) {
        // Same width and OK button as the drive-full popup, plus a title and WARNING severity.
        SyladexPopupDialog.Builder(view.activity)
            .title(view.localizer.getString(R.string.dialog_something_is_not_right_title))
            .content(view.localizer.getString(R.string.dialog_google_drive_disabled_text))
            .restrictWidth(view.activity.getResourceValue(R.dimen.investPopupDialogSize).float)
            .severity(SeverityType.WARNING)
            .positiveButtonText(view.localizer.getString(R.string.dialog_ok_button))
            .onPositive { }
            .build()
            .show()
    }

    private fun assignProgressBarStatusTracker() {
        subscribe(presenter.progressDialog) { onSyncStatusChanged(this, it) }
    }

    private fun onSyncStatusChanged(
        view: MainActivitySynchronizationExtensionView,
        status: ExtendedActionState.Data<SynchronizationStatus>
    ) {
        // The !! means a state whose data is null throws NullPointerException. HIDDEN dismisses
        // the progress dialog and IN_PROGRESS shows it; every other status is passed on to
        // updateProgressDialog. For example, a status other than these two, delivered while the
        // dialog is open, changes the existing dialog instead of opening a new one.
        when (status.data!! as SynchronizationStatus) {
            SynchronizationStatus.HIDDEN -> view.googleDriveDialogs.dismissProgressDialog()
            SynchronizationStatus.IN_PROGRESS -> view.googleDriveDialogs.showProgressDialog()
            else -> view.googleDriveDialogs.updateProgressDialog(status.data as SynchronizationStatus)
        }
    }

    // One state drives both showing and hiding the restoring progress dialog.
    private fun assignBackupProgressDialogTracker() {
        subscribe(presenter.restoringProgressDialog) { onRestoringStateChanged(this, it) }
    }
    private fun onRestoringStateChanged(view: MainActivitySynchronizationExtensionView, status: VisibleState.Data) {
        status.runIfVisible {
            showRestoringProgress(view)
        }
        // This check is independent of the runIfVisible check above, so a single state change can
        // only dismiss the dialog and never reopen it.
        status.runIfHidden {
            dismissRestoringProgress(view)
        }
    }
    /**
     * Thin wrappers, so both branches of the restoring state go through the shared
     * googleDriveDialogs instance.
     */
    private fun showRestoringProgress(view: MainActivitySynchronizationExtensionView) {

        view.googleDriveDialogs.showRestoringProgressDialog()
    }
    private fun dismissRestoringProgress(view: MainActivitySynchronizationExtensionView) {

        view.googleDriveDialogs.dismissRestoringProgressDialog()
    }

    private fun assignOpenDriveIsDetachedDialogTracker() {
        subscribe(presenter.dialogDetachedFromGoogleDrive) { onDetachedStateChanged(this, it) }
    }
    private fun onDetachedStateChanged(view: MainActivitySynchronizationExtensionView, it: VisibleState.Data) {
        it.runIfVisible {
            view.showDialogDetachedFromGoogleDrive()
        }
    }
    private fun showDialogDetachedFromGoogleDrive() {
        activity.runOnUiThread(  ) { showDialogDetachedFromGoogleDriveAction(this) }
    }
    private fun showDialogDetachedFromGoogleDriveAction(view: MainActivitySynchronizationExtensionView) {

        // getStringFromHtml lets the resource text carry HTML markup; the width comes from
        // popupInfoDialogSize, not the popup size used by the drive-full dialog.
        OneButtonDialog.Builder(view.activity)
            .content(view.localizer.getStringFromHtml(R.string.dialog_detach_from_google_drive_after_restore_backup_file))
            .restrictWidth(view.activity.getResourceValue(R.dimen.popupInfoDialogSize).float)
            .setButtonText(view.localizer.getString(R.string.dialog_ok_button))
            .setListener(object : OneButtonDialog.Listener {
                // Every dismissal notifies the presenter, whatever the dialogResultType or
                // checkbox status is.
                override fun onDismiss(dialogResultType: DialogResultType, checkboxStatus: Boolean) {
                  view.presenter.onDialogForDetachingFromGoogleDriveDismissed()
                }
            })
            .build()
            .show()
    }

    private fun assignOpenDialogAfterNotSuccessSynchronizationTracker() {
        subscribe(presenter.dialogAfterNotSuccessSynchronization) { onNotSuccessSyncStateChanged(this, it) }
    }
    private fun onNotSuccessSyncStateChanged(view: MainActivitySynchronizationExtensionView, it: VisibleState.Data) {
        it.runIfVisible {
            view.showDialogAfterNotSuccessSynchronization()
        }
    }

    /**
     * Unlike the drive popups, this is built directly on the subscription callback's thread,
     * without runOnUiThread.
     */
    private fun showDialogAfterNotSuccessSynchronization() {

        // The close button is hidden, so the OK button is the dialog's only visible control.
        OneButtonDialog.Builder(activity)
            .title(localizer.getString(R.string.dialog_oops_something_went_wrong_title))
            .content(localizer.getStringFromHtml(R.string.dialog_synchronization_not_success_backup_settings))
            .restrictWidth(activity.getResourceValue(R.dimen.popupInfoDialogSize).float)
            .setButtonText(localizer.getString(R.string.dialog_ok_button))
            .showCloseButton(false)
            .setListener(object : OneButtonDialog.Listener {
                override fun onDismiss(dialogResultType: DialogResultType, checkboxStatus: Boolean) {
                    // Dismissing this dialog counts as declining recovery: it calls the same
                    // presenter method as the No button of the recovery dialog below.
                    presenter.onNotWantToRecoveryAfterNotSuccessSyncPressed()
                }
            })
            .show()
    }

    private fun assignShowNoInternetToastTracker() {
        subscribe(presenter.toastNoInternetConnection) { onNoInternetStateChanged(this, it) }
    }
    private fun onNoInternetStateChanged(view: MainActivitySynchronizationExtensionView, it: VisibleState.Data) {
        it.runIfVisible {
            view.showToastNoInternetConnection()
        }
    }
    private fun showToastNoInternetConnection() {

        // Uses LENGTH_LONG with WARNING severity; the text comes from a translation error key
        // rather than a toast_message key.
        SyladexToast.makeText(activity,
            localizer.getString(R.string.translation_error_key_no_internet_connection),
            Toast.LENGTH_LONG,
            SeverityType.WARNING).show()

    }

    private fun assignShowSyncWasDoneToastTracker() {
        subscribe(presenter.toastSyncWasDone) { onSyncWasDoneStateChanged(this, it) }
    }
    private fun onSyncWasDoneStateChanged(view: MainActivitySynchronizationExtensionView, it: VisibleState.Data) {
        it.runIfVisible {
            view.showToastSyncWasDone()
        }
    }
    private fun showToastSyncWasDone() {

        // Short success toast; the matching failure text is shown only by showToastSyncWithError.
        SyladexToast.makeText(activity,
            localizer.getString(R.string.toast_message_sync_was_done),
            Toast.LENGTH_SHORT,
            SeverityType.SUCCESS).show()

    }
    /**
     * Public and not tied to any subscription, so callers outside this class decide when a sync
     * error is reported.
     */
    fun showToastSyncWithError() {

        SyladexToast.makeText(activity,
            localizer.getString(R.string.toast_message_sync_error),
            Toast.LENGTH_SHORT,
            SeverityType.WARNING).show()

    }

    private fun assignShowBackupDoneToastTracker() {
        subscribe(presenter.toastBackupWasDone) { onBackupDoneStateChanged(this, it) }
    }
    private fun onBackupDoneStateChanged(view: MainActivitySynchronizationExtensionView, it: VisibleState.Data) {
        it.runIfVisible {
            view.showToastBackupWasDone()
        }
    }
    private fun showToastBackupWasDone() {

        // The text is the "restore whole db file done" string, so the backup-done stream is
        // reported as a completed restore.
        SyladexToast.makeText(activity,
            localizer.getString(R.string.dialog_restore_whole_db_file_done),
            Toast.LENGTH_LONG,
            SeverityType.SUCCESS).show()
    }
    private fun assignShowBackupNotDoneToastTracker() {
        subscribe(presenter.toastBackupWasNotSuccessfully) { onBackupFailedStateChanged(this, it) }
    }
    private fun onBackupFailedStateChanged(view: MainActivitySynchronizationExtensionView, it: VisibleState.Data) {
        it.runIfVisible {
            view.showToastBackupWasNotSuccessfully()
        }
    }
    private fun showToastBackupWasNotSuccessfully() {

        // ERROR severity with LENGTH_LONG; the text refers to recovering after sync, which matches
        // the recovery flow offered by the dialog below.
        SyladexToast.makeText(activity,
            localizer.getString(R.string.toast_message_error_while_recovering_after_sync),
            Toast.LENGTH_LONG,
            SeverityType.ERROR).show()
    }

    private fun assignShowAccountDisconnectedToastTracker() {
        subscribe(presenter.toastSynchronizationAccountDisconnected) { onAccountDisconnectedStateChanged(this, it) }
    }
    private fun onAccountDisconnectedStateChanged(view: MainActivitySynchronizationExtensionView, it: VisibleState.Data) {
        it.runIfVisible {
            view.showToastSynchronizationAccountDisconnected()
        }
    }
    private fun showToastSynchronizationAccountDisconnected() {

        // Shown with SUCCESS severity, the same styling as the sync-done and backup-done toasts.
        SyladexToast.makeText(activity,
            localizer.getString(R.string.toast_message_synchronization_account_disconnect),
            Toast.LENGTH_LONG,
            SeverityType.SUCCESS).show()
    }

    private fun assignShowDialogRecoveryBackAfterNotSuccessSynchronizationTracker() {
        subscribe(presenter.dialogRecoveryBackAfterNotSuccessSynchronization) { onRecoveryDialogStateChanged(this, it) }
    }
    private fun onRecoveryDialogStateChanged(view: MainActivitySynchronizationExtensionView, it: VisibleState.Data) {
        it.runIfVisible {
            view.showDialogRecoveryBackAfterNotSuccessSynchronization()
        }
    }
    private fun showDialogRecoveryBackAfterNotSuccessSynchronization() {

        // A Yes/No choice: Yes calls onWantRecoveryAfterNotSuccessSyncPressed and No calls
        // onNotWantToRecoveryAfterNotSuccessSyncPressed. The width comes from
        // popupImageGalleryDialogSize.
        SyladexPopupDialog.Builder(activity)
            .title(localizer.getString(R.string.dialog_oops_something_went_wrong_title))
            .content(localizer.getStringFromHtml(R.string.dialog_synchronization_settings))
            .restrictWidth(activity.getResourceValue(R.dimen.popupImageGalleryDialogSize).float)
            .positiveButtonText(localizer.getString(R.string.dialog_yes_button))
            .negativeButtonText(localizer.getString(R.string.dialog_no_button))
            .onPositive {
                    presenter.onWantRecoveryAfterNotSuccessSyncPressed()
            }
            .onNegative {
                    presenter.onNotWantToRecoveryAfterNotSuccessSyncPressed()
            }
            .show()

    }

    private fun assignShowDialogAfterSuccessfulSynchronizationTracker() {
        subscribe(presenter.dialogAfterSuccessfulSynchronization) { onSuccessfulSyncStateChanged(this, it) }
    }
    private fun onSuccessfulSyncStateChanged(view: MainActivitySynchronizationExtensionView, it: VisibleState.Data) {
        it.runIfVisible {
            view.showDialogAfterSuccessfulSynchronization()
        }
    }
    private fun showDialogAfterSuccessfulSynchronization() {
        // Marshalled to the main thread like the drive popups, because the dialog is built in the
        // separate Action method.
        activity.runOnUiThread(  ) { showDialogAfterSuccessfulSynchronizationAction(this) }
    }
    private fun showDialogAfterSuccessfulSynchronizationAction(view: MainActivitySynchronizationExtensionView) {

        // neverShowCheckBox(true) adds the "don't show again" box whose state arrives in
        // DialogResult.notShowThisMessage.
        SyladexPopupDialog.Builder(view.activity)
            .content(view.localizer.getStringFromHtml(R.string.dialog_synchronization_was_done))
            .restrictWidth(view.activity.getResourceValue(R.dimen.investPopupDialogSize).float)
            .neverShowCheckBox(true)
            .positiveButtonText(view.localizer.getString(R.string.dialog_ok_button))
            .onPositive { resultObject -> onSuccessfulSyncDialogResult(view, resultObject) }
            .build()
            .show()
    }
    /**
     * Runs only from the positive button; the dialog's result object carries the checkbox state.
     */
    private fun onSuccessfulSyncDialogResult(
        view: MainActivitySynchronizationExtensionView,
        resultObject: SyladexPopupDialog.DialogResult) {
        // Only a ticked box writes the flag: a ticked box calls
        // setDisplayed(HINT_AFTER_SUCCESSFUL_SYNCHRONIZATION, true), and an unticked box leaves
        // the HintManager untouched.
        if (resultObject.notShowThisMessage)
            view.hintManager.setDisplayed(HintManager.Types.HINT_AFTER_SUCCESSFUL_SYNCHRONIZATION,true)
    }


}
