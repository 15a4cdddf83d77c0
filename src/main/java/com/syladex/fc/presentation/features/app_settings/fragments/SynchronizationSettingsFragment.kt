/*
 * Drives the cloud synchronization settings screen, which has a sync account entry, a backup
 * recovery entry and a Google Sheets account entry. Clicks on these entries are forwarded to
 * SynchronizationSettingsViewModel. The view model's state streams are subscribed here and turned
 * into toasts, dialogs and summary text. onViewCreated has to find the preferences before
 * listeners and observers touch the lateinit fields. The view model's create call comes after
 * every subscription, and the fragment's start, stop and destroy callbacks are forwarded to the
 * view model.
 */
package com.syladex.fc.presentation.features.app_settings.fragments

import android.os.Bundle
import android.view.View
import androidx.preference.Preference
import com.syladex.fc.R
import com.syladex.fc.app.base.PreferenceBaseFragment
import com.syladex.fc.app.states.ExtendedActionState
import com.syladex.fc.app.states.VisibleState
import com.syladex.fc.domain.entities.UserInformation
import com.syladex.fc.presentation.dialogs.utils.MessageToast
import com.syladex.fc.presentation.features.app_settings.dialogs.views.GoogleSheetsAccountDialog
import com.syladex.fc.presentation.features.app_settings.dialogs.views.SynchronizationAccountDialog
import com.syladex.fc.presentation.features.app_settings.dialogs.views.SynchronizationRecoveryDialog
import com.syladex.fc.presentation.features.app_settings.viewmodels.SynchronizationSettingsViewModel
import java.io.File

class SynchronizationSettingsFragment : PreferenceBaseFragment() {

    /**
     * The view model is fetched lazily from the provider, and the first access happens in
     * attachObservers.
     */
    private val viewModel: SynchronizationSettingsViewModel by lazy { _viewModelProvider.synchronizationSettingsViewModel }

    /**
     * These are filled once in assignControls. Reading one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _preferenceSynchronizationAccount: Preference
    private lateinit var _preferenceSynchronizationRecovery: Preference
    private lateinit var _preferenceGoogleSheetAccount: Preference

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The preference hierarchy is inflated here, before onViewCreated, so the keys looked up
        // in assignControls already exist.
        setPreferencesFromResource(R.xml.settings_cloud_synchronization, rootKey)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fields are assigned before they are adjusted, wired or observed, because every later
        // step dereferences them.
        assignControls()
        adjustControls()
        assignListeners()
        attachObservers()
        // This runs after all subscriptions are attached, so nothing the view model publishes here
        // is published before the fragment listens.
        viewModel.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model's lifecycle calls mirror the fragment's, each made after the super call.
        viewModel.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        viewModel.onStop()
    }

    private fun assignControls() {
        // The !! turns a key missing from the XML into a NullPointerException at view creation.
        _preferenceSynchronizationAccount = findPreference("preferenceGoogleSynchronizationAccount")!!
        _preferenceSynchronizationRecovery = findPreference("preferenceGoogleSynchronizationRecovery")!!
        _preferenceGoogleSheetAccount = findPreference("preferenceGoogleSheetAccount")!!
    }

    private fun adjustControls() {
        // The Sheets entry is hidden on every view creation. Its listener and observers are still
        // set up, so its summary keeps updating while it is hidden.
        _preferenceGoogleSheetAccount.isVisible = false
    }

    private fun assignListeners() {
        _preferenceSynchronizationAccount.onPreferenceClickListener =
            Preference.OnPreferenceClickListener { preference: Preference -> onSynchronizationAccountClicked(preference) }
        _preferenceSynchronizationRecovery.onPreferenceClickListener =
            Preference.OnPreferenceClickListener { preference: Preference -> onSynchronizationRestoreClicked(preference) }
        _preferenceGoogleSheetAccount.onPreferenceClickListener = Preference.OnPreferenceClickListener { preference: Preference -> onGoogleSheetsAccountClicked(preference) }
    }

    private fun attachObservers() {
        subscribe(viewModel.updateSynchronizationAccount) { this.applySynchronizationAccount(it) }
        subscribe(viewModel.updateGoogleSheetsAccount) { this.applyGoogleSheetsAccount(it) }
        subscribe(viewModel.toastNoSyncAccount) { onNoSyncAccountToastVisible(it) }
        subscribe(viewModel.synchronizationAccountDialog) { onSynchronizationAccountDialogVisible(it) }
        subscribe(viewModel.synchronizationRestoreDialog) { onSynchronizationRecoveryDialogVisible(it) }
        subscribe(viewModel.restoreInformation) { onRestoreInformationActed(it) }
        subscribe(viewModel.googleSheetsAccountDialog) { onGoogleSheetsDialogVisible(it) }
        subscribe(viewModel.toastNoGoogleSheetsAccount) { onNoGoogleSheetsToastVisible(it) }
    }

    private fun onSynchronizationAccountClicked(preference: Preference): Boolean {
        viewModel.onSynchronizationAccountPressed()
        // Returning true tells the preference framework that the click was handled.
        return true
    }

    private fun onNoSyncAccountToastVisible(it: VisibleState.Data) {
        // The toast call is passed to runIfVisible instead of being made directly, so showing
        // depends on the state data.
        it.runIfVisible(::showToastDialogIfNoSyncAccount)
    }

    private fun showToastDialogIfNoSyncAccount() {
        MessageToast.normal(requireActivity(), _localizer.getString(R.string.toast_message_no_synchronization_account))
    }

    private fun onSynchronizationAccountDialogVisible(it: VisibleState.Data) {
        it.runIfVisible(::showSynchronizationAccountDialog)
    }

    private fun showSynchronizationAccountDialog() {
        SynchronizationAccountDialog.show(parentFragmentManager)
    }

    private fun onSynchronizationRestoreClicked(preference: Preference): Boolean {
        viewModel.onSynchronizationRestorePressed()
        return true
    }

    private fun onSynchronizationRecoveryDialogVisible(it: VisibleState.Data) {
        it.runIfVisible(::showSynchronizationRecoveryDialog)
    }

    private fun showSynchronizationRecoveryDialog() {
        val dialog = SynchronizationRecoveryDialog.newInstance()
        // The tag lets the fragment manager find this dialog later.
        dialog.show(parentFragmentManager, "SynchronizationRecoveryDialog")
    }

    private fun onRestoreInformationActed(it: ExtendedActionState.Data<List<File>>) {
        it.runIfActed(::updateRestoreInformation)
    }

    /**
     * The summary shows only the first file's name, so for [a.bak, b.bak] it shows "a.bak". An
     * empty list falls back to the localized nothing-to-recover text. The order comes from the
     * view model.
     */
    private fun updateRestoreInformation(files: List<File>) {
        var info = _localizer.getString(R.string.dialog_synchronization_nothing_to_recovery_button)
        if (files.isNotEmpty()) {
            info = files[0].name
        }
        _preferenceSynchronizationRecovery.summary = info
    }

    private fun onGoogleSheetsAccountClicked(preference: Preference): Boolean {
        viewModel.onGoogleSheetsAccountPressed()
        return true
    }

    private fun onGoogleSheetsDialogVisible(it: VisibleState.Data) {
        it.runIfVisible(::showGoogleSheetsAccountDialog)
    }

    private fun showGoogleSheetsAccountDialog() {
        GoogleSheetsAccountDialog.show(parentFragmentManager)
    }

    private fun onNoGoogleSheetsToastVisible(data: VisibleState.Data) {
        data.runIfVisible(::showToastNoGoogleSheetsAccount)
    }

    private fun showToastNoGoogleSheetsAccount() {
        MessageToast.normal(requireActivity(), _localizer.getString(R.string.toast_no_google_sheets_account))
    }

    private fun applySynchronizationAccount(data: ExtendedActionState.Data<UserInformation>) {
        data.runIfActed(::updateSynchronizationAccount)
    }

    private fun applyGoogleSheetsAccount(data: ExtendedActionState.Data<UserInformation>) {
        data.runIfActed(::updateGoogleSheetsAccount)
    }

    private fun updateSynchronizationAccount(userInformation: UserInformation) {
        // An account that isNotEmpty shows its email. Otherwise the generic cloud sync summary is
        // shown, and the Sheets entry uses the same fallback string.
        val summary = if (userInformation.isNotEmpty()) {
            userInformation.email
        } else {
            _localizer.getString(R.string.preference_cloud_sync_summary_name)
        }
        _preferenceSynchronizationAccount.summary = summary
    }

    private fun updateGoogleSheetsAccount(userInformation: UserInformation) {
        val summary = if (userInformation.isNotEmpty()) {
            userInformation.email
        } else {
            _localizer.getString(R.string.preference_cloud_sync_summary_name)
        }
        _preferenceGoogleSheetAccount.summary = summary
    }

}
