/*
 * Backs the backup and restore settings screen with four preferences. The path, backup and restore
 * items forward their clicks to BackupSettingsViewModel, and the auto-backup switch forwards its
 * change requests there too. The view model answers through observable streams that this fragment
 * turns into dialogs, toasts, a progress dialog, the switch state and the path summary. The
 * fragment's lifecycle callbacks are passed on to the view model. Preferences must be looked up
 * before listeners and observers use them, and viewModel.onCreate runs only after all of that is
 * wired.
 */
package com.syladex.fc.presentation.features.app_settings.fragments

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View

import androidx.preference.Preference
import androidx.preference.SwitchPreference

import com.syladex.fc.R
import com.syladex.fc.app.base.PreferenceBaseFragment
import com.syladex.fc.app.states.ExtendedVisibleState
import com.syladex.fc.app.states.VisibleState
import com.syladex.fc.infrastructure.enums.RestoreBackupResultType
import com.syladex.fc.infrastructure.helpers.date_format.DateFormatHelper
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexToast
import com.syladex.fc.presentation.dialogs.popup.OneButtonDialog
import com.syladex.fc.presentation.dialogs.progress.ExtendedProgressDialog
import com.syladex.fc.presentation.dialogs.utils.MessageDialog
import com.syladex.fc.presentation.dialogs.utils.MessageToast
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.enums.SeverityType
import com.syladex.fc.presentation.features.app_settings.helper.SettingsHelper
import com.syladex.fc.presentation.features.app_settings.viewmodels.BackupSettingsViewModel

import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Result
import app.util2.Success
import app.util2.getResourceValue
import app.util2.isEmptyString
import app.util2.isNotEmptyString

class BackupSettingsFragment : PreferenceBaseFragment() {
    /**
     * Set in assignControls during onViewCreated; touching any of these earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _preferenceBackupPath: Preference
    private lateinit var _preferenceBackup: Preference
    private lateinit var _preferenceAutoBackupInterval: SwitchPreference
    private lateinit var _preferenceRestore: Preference

    /**
     * Resolved on first access, which in practice is attachObservers, so _viewModelProvider must
     * be usable by then.
     */
    private val viewModel: BackupSettingsViewModel by lazy { _viewModelProvider.backupSettingsViewModel }
    private val backupSettings: SettingsHelper by lazy { SettingsHelper(_localizer) }
    /**
     * Built on first show or hide. onStop calls hide, so this dialog is constructed even if no
     * backup ever ran, and requireActivity throws if the fragment is detached at that moment.
     */
    private val backupProgressDialog: ExtendedProgressDialog by lazy {
        ExtendedProgressDialog(
            requireActivity(),
            _localizer.getString(R.string.progressdialog_backing_up_data),
            _localizer.getString(R.string.dialog_progress_warning_not_close_the_app),
        )
    }

    override fun onCreatePreferences(
        savedInstanceState: Bundle?,
        rootKey: String?,
    ) {
        // The keys looked up in assignControls must exist in this resource, or the non-null
        // assertions there fail.
        setPreferencesFromResource(R.xml.settings_backup_restore, rootKey)
    }

    override fun onDestroy() {
        super.onDestroy()

        viewModel.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        viewModel.onResume()
    }

    override fun onStart() {
        super.onStart()

        viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()

        // Hides the progress dialog whenever the fragment stops, so it is not left on screen while
        // the fragment is not visible.
        backupProgressDialog.hide()

        viewModel.onStop()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: the preference fields must be assigned before the listeners attach to
        // them and before the observers write their summary or checked state.
        assignControls()
        assignListeners()
        attachObservers()

        viewModel.onCreate()
    }

    private fun assignControls() {
        // Each lookup uses !!, so a missing or renamed key fails fast with a NullPointerException
        // instead of leaving a null preference.
        this._preferenceBackupPath = findPreference("preferenceBackupPath")!!
        this._preferenceBackup = findPreference("preferenceBackup")!!
        this._preferenceAutoBackupInterval = findPreference("preferenceAutoBackupInterval")!!
        this._preferenceRestore = findPreference("preferenceRestore")!!
    }

    private fun assignListeners() {
        this._preferenceBackupPath.onPreferenceClickListener =
            Preference.OnPreferenceClickListener {
                viewModel.onBackupPathPressed()
                // Returning true reports the click as handled.
                true
            }

        this._preferenceBackup.onPreferenceClickListener =
            Preference.OnPreferenceClickListener {
                viewModel.onBackupPressed()
                true
            }

        // Both lambda arguments are ignored, so the requested new value never reaches the view
        // model. Returning false makes the framework keep the current checked value.
        this._preferenceAutoBackupInterval.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, _ ->
                viewModel.onAutoBackupChanged()
                // The checked state is applied by the autobackup observer
                false
            }

        this._preferenceRestore.onPreferenceClickListener =
            Preference.OnPreferenceClickListener {
                viewModel.onRestoreBackupPressed()
                true
            }
    }

    private fun attachObservers() {
        // Each stream is bound to exactly one handler below. Every UI reaction in this class
        // starts from one of these subscriptions.
        subscribe(viewModel.backupInformation, ::observeBackupInformation)
        subscribe(viewModel.autobackup, ::observeAutoBackup)
        subscribe(viewModel.showPurchaseDialog, ::observePurchaseDialog)
        subscribe(viewModel.backupInfoDialog, ::observeBackupInfoDialog)
        subscribe(viewModel.showRestoreBackupInfoDialog, ::observeRestoreBackupInfoDialog)
        subscribe(
            viewModel.showDialogForDetachingFromGoogleDrive,
            ::observeDetachingFromGoogleDrive,
        )
        subscribe(viewModel.backupDoneDialog, ::observeBackupDone)
        subscribe(viewModel.backupErrorDialog, ::observeBackupError)
        subscribe(viewModel.backupProgressDialog, ::observeBackupProgress)
        subscribe(viewModel.toastRestoreBackup, ::observeRestoreResult)
        subscribe(viewModel.toastWrongRestoreFile, ::observeWrongRestoreFile)
    }

    private fun observeBackupInformation(information: BackupSettingsViewModel.BackupInformation?) {
        // A null value is ignored, and the summary keeps whatever text it last had.
        information?.let {
            updateLastTimeBackup(it)
        }
    }

    private fun observeAutoBackup(enabled: Boolean) {
        updateAutoBackup(enabled)
    }

    private fun observePurchaseDialog(flag: Boolean) {
        // Only true opens the purchase flow; false does nothing.
        if (flag) {
            showPurchasedDialog()
        }
    }

    private fun observeBackupInfoDialog(data: VisibleState.Data) {
        data.runIfVisible {
            showBackupInfoDialog()
        }
    }

    private fun observeRestoreBackupInfoDialog(show: Boolean) {
        if (show) {
            showRestoreBackupInfoDialog()
        }
    }

    private fun observeDetachingFromGoogleDrive() {
        showDialogForDetachingFromGoogleDrive()
    }

    private fun observeBackupDone(data: ExtendedVisibleState.Data<String>) {
        data.runIfVisible {
            showBackupDoneDialog(it)
        }
    }

    private fun observeBackupError(data: ExtendedVisibleState.Data<ErrorDetails>) {
        data.runIfVisible {
            showBackupErrorDialog(it)
        }
    }

    private fun observeBackupProgress(data: VisibleState.Data) {
        // Shows and hides the same lazily built dialog from one state, so backup progress
        // visibility follows the view model.
        data.runIfVisible {
            backupProgressDialog.show()
        }
        data.runIfHidden {
            backupProgressDialog.hide()
        }
    }

    private fun observeRestoreResult(data: ExtendedVisibleState.Data<Result>) {
        data.runIfVisible {
            toastRestoreDatabase(it)
        }
    }

    private fun observeWrongRestoreFile(data: VisibleState.Data) {
        data.runIfVisible {
            toastWrongRestoreFile()
        }
    }

    private fun showPurchasedDialog() {
        // The purchase flow runs through the parent fragment manager rather than this fragment's
        // child manager.
        val purchaseDialogManager = this.purchaseDialogManager
        purchaseDialogManager.start(this.parentFragmentManager)
    }

    private fun showBackupDoneDialog(fileName: String) {
        OneButtonDialog
            .Builder(requireActivity())
            .content(_localizer.getStringFromHtml(R.string.dialog_backup_was_done, fileName))
            .setButtonText(_localizer.getString(R.string.dialog_ok_button))
            .build()
            .apply {
                show()
            }
    }

    private fun showBackupErrorDialog(error: ErrorDetails) {
        // The detail is appended after a blank line only when it is non-empty. For example, the
        // generic error text plus "\n\n" plus "disk full" gives two paragraphs. Otherwise only the
        // generic text is shown.
        var message = _localizer.getString(R.string.preference_backup_error)
        if (error.message.isNotEmptyString()) {
            message += "\n\n${error.message}"
        }
        MessageToast.error(requireActivity(), message)
    }

    private fun showBackupInfoDialog() {
        SyladexPopupDialog
            .Builder(requireActivity())
            .content(
                _localizer.getStringFromHtml(
                    R.string.dialog_backup_whole_db_first_description,
                ),
            ).restrictWidth(requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float)
            .negativeButton()
            .positiveButtonText(_localizer.getString(R.string.dialog_button_create))
            .onPositive {
                // Only the positive button continues to the backup; the negative button just
                // closes the dialog.
                viewModel.onBackupAcceptPressed()
            }.build()
            .show()
    }

    private fun showDialogForDetachingFromGoogleDrive() {
        OneButtonDialog
            .Builder(requireActivity())
            .content(
                _localizer.getStringFromHtml(R.string.dialog_detach_from_google_drive_after_restore_backup_file),
            )
            .setButtonText(_localizer.getString(R.string.dialog_ok_button))
            .restrictWidth(requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float)
            .setListener(
                object : OneButtonDialog.Listener {
                    override fun onDismiss(
                        result: DialogResultType,
                        isBoxChecked: Boolean,
                    ) {
                        // Reports the dismissal whatever the result or checkbox state, so any way
                        // of closing the dialog reaches the view model.
                        viewModel.onDialogForDetachingFromGoogleDriveDismissed()
                    }
                },
            ).build()
            .apply {
                show()
            }
    }

    private fun showRestoreBackupInfoDialog() {
        SyladexPopupDialog
            .Builder(requireActivity())
            .content(_localizer.getStringFromHtml(R.string.dialog_synchronization_restore_from_backup))
            .negativeButton()
            .restrictWidth(requireContext().getResourceValue(R.dimen.popupInfoDialogSize).float)
            .onPositive {
                viewModel.onRestoreInfoDialogAcceptPress()
            }.build()
            .apply {
                show()
            }
    }

    private fun toastRestoreDatabase(information: Result) {
        // Success with SUCCESS shows a success toast, and CANCEL shows nothing. FailureResult
        // shows an error toast whose detail is appended like in showBackupErrorDialog. Any other
        // Result type is ignored.
        if (information is Success) {
            when (information.value) {
                RestoreBackupResultType.SUCCESS -> {
                    MessageToast.success(
                        requireActivity(),
                        _localizer.getString(R.string.dialog_restore_whole_db_file_done),
                    )
                }

                // A cancelled restore deliberately produces no message.
                RestoreBackupResultType.CANCEL -> {
                }
            }
        }

        if (information is FailureResult) {
            val error = information.error
            var message =
                _localizer.getString(R.string.dialog_import_file_wrong)
            if (!error.message.isEmptyString()) {
                message += "\n\n${error.message}"
            }
            // Uses SyladexToast with ERROR severity directly, unlike the backup error path, which
            // goes through MessageToast.
            SyladexToast.makeText(requireActivity(), message, 0, SeverityType.ERROR).show()
        }
    }

    private fun toastWrongRestoreFile() {
        // Shown as a dialog rather than a toast, so the user has to dismiss it.
        MessageDialog.error(
            requireActivity(),
            _localizer.getString(R.string.dialog_restore_only_lxf_file_possible_text),
        )
    }

    private fun updateAutoBackup(enabled: Boolean) {
        // This is the only place in this class that changes the switch, because its change
        // listener always returns false. Setting isChecked in code does not call that listener
        // again.
        _preferenceAutoBackupInterval.isChecked = enabled
    }

    private fun updateLastTimeBackup(backupInformation: BackupSettingsViewModel.BackupInformation) {
        // Builds a two-line summary. The first line is the path text from SettingsHelper, which
        // also receives whether the path is valid. The second line is the date label filled with
        // the formatted time of the last backup, taken from lastTimeInMillis.
        _preferenceBackupPath.summary = SpannableStringBuilder()
            .append(backupSettings.getBackupPath(backupInformation.readablePath, backupInformation.isPathValid))
            .append("\n")
            .append(
                _localizer.getString(
                    R.string.date_diff_label,
                    this.dateFormatHelper.getLastBackupString(backupInformation.lastTimeInMillis),
                ),
            )
    }

    private val dateFormatHelper: DateFormatHelper
        get() = dependencies.infrastructure.helpers.dateFormatHelper
}
