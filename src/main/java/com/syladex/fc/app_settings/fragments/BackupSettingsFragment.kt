/*
 * Runs the backup and restore settings screen. It binds four preferences from an XML resource and
 * forwards their clicks to a view model. It also renders the view model's streams as a preference
 * summary, the switch state, dialogs, toasts and a progress dialog. onCreatePreferences must call
 * assignControls before assignListeners and attachObservers, since both read the lateinit
 * preference fields, and only then notify the view model. Start, stop and destroy are passed on to
 * the view model, and the subscriptions kept in _disposables are cleared on destroy.
 */
package com.syladex.fc.app_settings.fragments

import android.os.Bundle
import android.text.SpannableStringBuilder

import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.SwitchPreference

import com.syladex.fc.R
import com.syladex.fc.app_settings.helper.SettingsHelper
import com.syladex.fc.app_settings.viewmodels.BackupSettingsViewModel
import com.syladex.fc.common.ErrorInfo
import com.syladex.fc.common.Helper
import com.syladex.fc.common.OperationResult
import com.syladex.fc.dialogfragments.views.PurchaseDialogHelper
import com.syladex.fc.dialogs.ExtendedProgressDialog
import com.syladex.fc.dialogs.SyladexPopupDialog
import com.syladex.fc.dialogs.SyladexToast
import com.syladex.fc.dialogs.OneButtonDialog
import com.syladex.fc.helpers.data_format.DateFormatHelper
import com.syladex.fc.infrastructure.enums.RestoreBackupResultType
import com.syladex.fc.mvp.base.PreferenceBaseFragment
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.presentation.dialogs.utils.MessageDialog
import com.syladex.fc.presentation.dialogs.utils.MessageToast
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.enums.SeverityType

class BackupSettingsFragment : PreferenceBaseFragment() {
    /**
     * Resolved on first access, so the provider is read when onCreatePreferences first uses the
     * view model, not when the fragment is constructed.
     */
    private val _viewModel by lazy { this._viewModelProvider.backupSettingsViewModel }
    /**
     * Holds the lifecycleScope subscriptions made in attachObservers until onDestroy clears them.
     */
    private val _disposables: ClosableDisposables = ClosableDisposables.factory.create()

    /**
     * These four are set by assignControls; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _preferenceBackupPath: Preference
    private lateinit var _preferenceBackup: Preference
    private lateinit var _preferenceAutoBackupInterval: SwitchPreference
    private lateinit var _preferenceRestore: Preference
    private val _backupSettings: SettingsHelper by lazy { SettingsHelper(this._localizer) }
    private val _purchaseDialogHelper: PurchaseDialogHelper by lazy {
        this._application.getGeneralProvider().helpersProvider.purchaseDialogHelper
    }
    /**
     * A getter rather than lazy, so the helper is fetched from the provider again on every access.
     */
    private val _dateFormatHelper: DateFormatHelper
        get() {
            return this._application.getGeneralProvider().helpersProvider.dateFormatHelper
        }

    /**
     * A single instance, reused for every show and hide request. It is built on first use, and
     * requireActivity throws if the fragment has no activity at that moment.
     */
    private val _backupProgressDialog: ExtendedProgressDialog by lazy {

        ExtendedProgressDialog(
            requireActivity(),
            this._localizer.getString(R.string.progressdialog_backing_up_data),
            this._localizer.getString(R.string.dialog_progress_warning_not_close_the_app)
        )
    }

    /**
     * The keys must match those in settings_backup_restore; the !! makes a missing key fail with a
     * NullPointerException during creation instead of on a later click.
     */
    private fun assignControls() {
        this._preferenceBackupPath = findPreference("preferenceBackupPath")!!
        this._preferenceBackup = findPreference("preferenceBackup")!!
        this._preferenceAutoBackupInterval = findPreference("preferenceAutoBackupInterval")!!
        this._preferenceRestore = findPreference("preferenceRestore")!!
    }

    /**
     * Each click listener returns true, which marks the click as handled.
     */
    private fun assignListeners() {
        this._preferenceBackupPath.setOnPreferenceClickListener {
            this._viewModel.onBackupPathPressed()
            true
        }

        this._preferenceBackup.setOnPreferenceClickListener {
            this._viewModel.onBackupPressed()
            true
        }

        // The switch state is applied through the autobackup observer, not by the click itself
        this._preferenceAutoBackupInterval.setOnPreferenceChangeListener { _, _ ->
            this._viewModel.onAutoBackupChanged()
            // Returning false rejects the new value, so the switch keeps its old state until the
            // view model emits.
            return@setOnPreferenceChangeListener (false)
        }

        this._preferenceRestore.setOnPreferenceClickListener {
            this._viewModel.onRestoreBackupPressed()
            true
        }

    }

    /**
     * Streams subscribed with lifecycleScope are tracked in _disposables. Streams passed to the
     * inherited subscribe are not added to _disposables.
     */
    private fun attachObservers() {

        this._disposables.add(this._viewModel.backupInformation.subscribe({
            // A null value leaves the backup path summary as it was.
            if (it != null) {
                updateLastTimeBackup(it)
            }
        }, lifecycleScope))

        this._disposables.add(this._viewModel.autobackup.subscribe({
            updateAutoBackup(it)
        }, lifecycleScope))

        this._disposables.add(this._viewModel.showPurchaseDialog.subscribe(
            {
                // Only true opens the purchase dialog; false does nothing and closes nothing.
                if (it) showPurchasedDialog()
            },
            lifecycleScope
        ))

        this.subscribe(this._viewModel.backupInfoDialog) {
            it.runIfVisible { this.showBackupInfoDialog() }
        }

        this._disposables.add(this._viewModel.showRestoreBackupInfoDialog.subscribe({
            if (it) this.showRestoreBackupInfoDialog()
        }, lifecycleScope))

        // Every emission shows the dialog, whatever value it carries.
        this._disposables.add(this._viewModel.showDialogForDetachingFromGoogleDrive.subscribe(
            {
                this.showDialogForDetachingFromGoogleDrive()
            },
            lifecycleScope
        ))

        this.subscribe(this._viewModel.backupDoneDialog) {
            it.runIfVisible { this.showBackupDoneDialog(it) }
        }

        this.subscribe(this._viewModel.backupErrorDialog) {
            it.runIfVisible { this.showBackupErrorDialog(it) }
        }

        // The same instance is shown or hidden depending on the emitted visibility state.
        this.subscribe(this._viewModel.backupProgressDialog) {
            it.runIfVisible { this._backupProgressDialog.show() }
            it.runIfHidden { this._backupProgressDialog.hide() }
        }

        this.subscribe(this._viewModel.toastRestoreBackup) {
            it.runIfVisible { toastRestoreDatabase(it) }
        }

        this.subscribe(this._viewModel.toastWrongRestoreFile) { visibleState ->
            visibleState.runIfVisible {
                toastWrongRestoreFile()
            }
        }
    }

    /**
     * fileName is inserted into the HTML-formatted message, and the single OK button only closes
     * the dialog.
     */
    private fun showBackupDoneDialog(fileName: String) {
        OneButtonDialog.Builder(requireActivity())
            .content(this._localizer.getStringFromHtml(R.string.dialog_backup_was_done, fileName))
            .setButtonText(this._localizer.getString(R.string.dialog_ok_button))
            .build()
            .show()
    }

    /**
     * Shows an error toast built from the localized error text. When error.message is not null or
     * empty, a blank line and the message are appended, so "disk full" gives "<error text>\n\ndisk
     * full".
     */
    private fun showBackupErrorDialog(error: ErrorInfo) {
        val content = buildString {
            append(this@BackupSettingsFragment._localizer.getString(R.string.preference_backup_error))
            if (Helper.isNotNullOrEmpty(error.message)) {
                append("\n\n").append(error.message)
            }
        }

        MessageToast.error(requireActivity(), content)
    }

    /**
     * Only an OK result calls onBackupAcceptPressed; the negative button reaches no view model
     * method from here.
     */
    private fun showBackupInfoDialog() {
        SyladexPopupDialog.Builder(requireActivity())
            .content(
                this._localizer.getStringFromHtml(
                    R.string.dialog_backup_whole_db_first_description,
                    *arrayOf<String>()
                )
            )
            .restrictWidth(Helper.getTypedValue(requireActivity(), R.dimen.popupInfoDialogSize).getFloat())
            .negativeButton()
            .positiveButtonText(this._localizer.getString(R.string.dialog_create_button))
            .onPositive(object : SyladexPopupDialog.OnDialogClickListener {
                override fun onClick(resultObject: SyladexPopupDialog.DialogResult) {
                    if (resultObject.getResult() == SyladexPopupDialog.DialogClickResultEnum.OK) {
                        this@BackupSettingsFragment._viewModel.onBackupAcceptPressed()
                    }
                }
            })
            .build().show()
    }

    /**
     * Any dismissal, whatever its result or checkbox state, notifies the view model.
     */
    private fun showDialogForDetachingFromGoogleDrive() {
        OneButtonDialog.Builder(requireActivity())
            .content(
                this._localizer.getStringFromHtml(R.string.dialog_detach_from_google_drive_after_restore_backup_file)
            )
            .setButtonText(this._localizer.getString(R.string.dialog_ok_button))
            .restrictWidth(Helper.getTypedValue(requireActivity(), R.dimen.popupInfoDialogSize).getFloat())
            .setListener(object : OneButtonDialog.Listener {
                override fun onDismiss(result: DialogResultType, isBoxChecked: Boolean) {
                    this@BackupSettingsFragment._viewModel.onDialogForDetachingFromGoogleDriveDismissed()
                }
            })
            .build().show()
    }

    private fun showPurchasedDialog() {
        this._purchaseDialogHelper.start(parentFragmentManager)
    }

    /**
     * Here onPositive calls the view model without checking the click result, unlike
     * showBackupInfoDialog.
     */
    private fun showRestoreBackupInfoDialog() {
        SyladexPopupDialog.Builder(requireActivity())
            .content(
                this._localizer.getStringFromHtml(
                    R.string.dialog_synchronization_restore_from_backup,
                    *arrayOf<String>()
                )
            )
            .negativeButton()
            .restrictWidth(Helper.getTypedValue(this.requireContext(), R.dimen.popupInfoDialogSize).getFloat())
            .onPositive(object : SyladexPopupDialog.OnDialogClickListener {
                override fun onClick(resultObject: SyladexPopupDialog.DialogResult) {
                    this@BackupSettingsFragment._viewModel.onRestoreInfoDialogAcceptPress()
                }
            })
            .build().show()
    }

    /**
     * A Success holding SUCCESS shows a success toast, and CANCEL shows nothing. A Failure shows
     * an error toast with the wrong-file text, followed by a blank line and error.message when
     * that message is not empty.
     */
    private fun toastRestoreDatabase(result: OperationResult<ErrorInfo, RestoreBackupResultType>) {
        if (result is OperationResult.Success) {
            val info = result.value

            when (info) {
                RestoreBackupResultType.SUCCESS -> MessageToast.success(
                    requireActivity(),
                    this._localizer.getString(R.string.dialog_restore_whole_db_file_done)
                )

                RestoreBackupResultType.CANCEL -> Unit
            }

        }
        if (result is OperationResult.Failure) {
            val error = result.error
            val content = buildString {
                append(
                    this@BackupSettingsFragment._localizer.getString(R.string.dialog_import_file_wrong)
                )
                if (!Helper.isNullOrEmpty(error.message)) {
                    append("\n\n").append(error.message)
                }
            }
            SyladexToast.makeText(requireActivity(), content, 0, SeverityType.ERROR).show()
        }
    }

    /**
     * Shows an error message dialog, not a toast, with the localized restore-file text.
     */
    private fun toastWrongRestoreFile() {
        MessageDialog.error(
            requireActivity(),
            this._localizer.getString(R.string.dialog_restore_only_lxf_file_possible_text)
        )
    }


    /**
     * Setting isChecked in code does not trigger the preference change listener, so this does not
     * loop back into onAutoBackupChanged.
     */
    private fun updateAutoBackup(value: Boolean) {
        this._preferenceAutoBackupInterval.isChecked = value
    }

    /**
     * Builds a two-line summary. The first line is the path text that SettingsHelper produces from
     * the readable path and its validity; the second is the date label filled with the last backup
     * time.
     */
    private fun updateLastTimeBackup(backupInformation: BackupSettingsViewModel.BackupInformation) {
        this._preferenceBackupPath.summary = SpannableStringBuilder()
            .append(
                this._backupSettings.getBackupPath(
                    backupInformation.getReadablePath(),
                    backupInformation.isPathValid()
                )
            )
            .append("\n")
            .append(
                this._localizer.getString(
                    R.string.date_diff_label,
                    this._dateFormatHelper.getLastBackupString(backupInformation.getLastTimeInMillis())
                )
            )
    }

    /**
     * The XML must be inflated first, because findPreference in assignControls looks the keys up
     * in it.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings_backup_restore, rootKey)

        this.assignControls()
        this.assignListeners()
        this.attachObservers()

        this._viewModel.onCreate()
    }

    /**
     * The view model is told before the subscriptions are cleared. Clearing them releases the
     * lifecycleScope subscriptions, so no stream reaches this fragment after it is destroyed.
     */
    override fun onDestroy() {

        super.onDestroy()

        this._viewModel.onDestroy()

        this._disposables.clear()

    }

    override fun onStart() {
        super.onStart()

        this._viewModel.onStart()
    }

    override fun onStop() {

        super.onStop()

        // Stops the progress dialog from staying on screen after the fragment stops. If the dialog
        // was never shown, this access creates it first.
        this._backupProgressDialog.hide()

        this._viewModel.onStop()
    }
}
