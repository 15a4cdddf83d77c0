/*
 * Builds the cloud synchronization settings screen from an XML preference resource and links its
 * three preferences to SynchronizationSettingsViewModel. Clicks are forwarded to the view model.
 * Its observed streams come back as preference summaries, dialogs or toasts. onCreatePreferences
 * must inflate the XML before the lookups, and assign the lateinit fields before listeners and
 * observers touch them. It calls viewModel.onCreate last, once the subscriptions exist. The
 * fragment's onStart, onStop and onDestroy are forwarded to the view model one for one.
 */
package com.syladex.fc.app_settings.fragments

import android.os.Bundle
import androidx.preference.Preference
import com.syladex.fc.R
import com.syladex.fc.app_settings.dialogs.views.GoogleSheetsAccountDialog
import com.syladex.fc.app_settings.dialogs.views.SynchronizationAccountDialog
import com.syladex.fc.app_settings.dialogs.views.SynchronizationRecoveryDialog
import com.syladex.fc.app_settings.viewmodels.SynchronizationSettingsViewModel
import com.syladex.fc.data.value_objects.UserInformation
import com.syladex.fc.mvp.base.PreferenceBaseFragment
import com.syladex.fc.mvp.states.ExtendedActionState
import com.syladex.fc.mvp.states.VisibleState
import com.syladex.fc.presentation.dialogs.utils.MessageToast
import java.io.File

class SynchronizationSettingsFragment : PreferenceBaseFragment() {
	private lateinit var _preferenceSynchronizationAccount: Preference
	private lateinit var _preferenceSynchronizationRecovery: Preference
	private lateinit var _preferenceGoogleSheetAccount: Preference

	/**
	 * Lazy, so the provider is first read in attachObservers during onCreatePreferences, not at
	 * construction.
	 */
	private val viewModel: SynchronizationSettingsViewModel by lazy { _viewModelProvider.synchronizationSettingsViewModel }

	private fun adjustControls() {
		// Hidden unconditionally, so its click listener and summary observer stay wired up but the
		// preference is never shown to the user.
		_preferenceGoogleSheetAccount.isVisible = false
	}

	private fun assignControls() {
		// checkNotNull throws IllegalStateException when a key is missing from the XML, so a
		// renamed key fails as soon as the screen is created.
		_preferenceSynchronizationAccount = checkNotNull(findPreference("preferenceGoogleSynchronizationAccount"))
		_preferenceSynchronizationRecovery =
			checkNotNull(findPreference("preferenceGoogleSynchronizationRecovery"))
		_preferenceGoogleSheetAccount = checkNotNull(findPreference("preferenceGoogleSheetAccount"))
	}

	private fun assignListeners() {
		// Returning true from each click listener marks the click as handled.
		_preferenceSynchronizationAccount.setOnPreferenceClickListener {
			viewModel.onSynchronizationAccountPressed()
			true
		}

		_preferenceSynchronizationRecovery.setOnPreferenceClickListener {
			viewModel.onSynchronizationRestorePressed()
			true
		}

		_preferenceGoogleSheetAccount.setOnPreferenceClickListener {
			viewModel.onGoogleSheetsAccountPressed()
			true
		}
	}

	private fun attachObservers() {
		// Each stream only runs its action through runIfActed or runIfVisible on the emitted
		// state.
		subscribe(viewModel.updateSynchronizationAccount) { it.runIfActed { updateSynchronizationAccount(it) } }
		subscribe(viewModel.updateGoogleSheetsAccount) { it.runIfActed { updateGoogleSheetsAccount(it) } }
		subscribe(viewModel.toastNoSyncAccount) { it.runIfVisible { showToastDialogIfNoSyncAccount() } }
		subscribe(viewModel.synchronizationAccountDialog) { it.runIfVisible { showSynchronizationAccountDialog() } }
		subscribe(viewModel.synchronizationRestoreDialog) { it.runIfVisible { showSynchronizationRecoveryDialog() } }
		subscribe(viewModel.restoreInformation) { it.runIfActed { updateRestoreInformation(it) } }
		subscribe(viewModel.googleSheetsAccountDialog) { it.runIfVisible { showGoogleSheetsAccountDialog() } }
		subscribe(viewModel.toastNoGoogleSheetsAccount) { it.runIfVisible { showToastNoGoogleSheetsAccount() } }
	}

	private fun showGoogleSheetsAccountDialog() {
		GoogleSheetsAccountDialog.show(parentFragmentManager)
	}

	private fun showSynchronizationAccountDialog() {
		SynchronizationAccountDialog.show(parentFragmentManager)
	}

	private fun showSynchronizationRecoveryDialog() {
		// Unlike the other two dialogs, this one is built with newInstance and shown under a fixed
		// tag.
		SynchronizationRecoveryDialog.newInstance().show(parentFragmentManager, "SynchronizationRecoveryDialog")
	}

	private fun showToastDialogIfNoSyncAccount() {
		MessageToast.normal(
			requireActivity(),
			_localizer.d(R.string.toast_message_no_synchronization_account)
		)
	}

	private fun showToastNoGoogleSheetsAccount() {
		MessageToast.normal(requireActivity(), _localizer.d(R.string.toast_no_google_sheets_account))
	}

	private fun updateGoogleSheetsAccount(userInformation: UserInformation) {
		_preferenceGoogleSheetAccount.summary =
			if (userInformation.isNotEmpty()) userInformation.email else _localizer.d(R.string.preference_cloud_sync_summary_name)
	}

	private fun updateRestoreInformation(files: List<File>) {
		// Only the first file is used: for [a.bak, b.bak] the summary becomes "a.bak", and an
		// empty list leaves the "nothing to recover" label.
		var name: String = _localizer.d(R.string.dialog_synchronization_nothing_to_recovery_button)
		if (files.isNotEmpty()) {
			name = files[0].name
		}
		_preferenceSynchronizationRecovery.summary = name
	}

	private fun updateSynchronizationAccount(userInformation: UserInformation) {
		_preferenceSynchronizationAccount.summary =
			if (userInformation.isNotEmpty()) userInformation.email else _localizer.d(R.string.preference_cloud_sync_summary_name)
	}

	override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
		// Inflation must come first, or the findPreference calls in assignControls return null and
		// checkNotNull throws.
		setPreferencesFromResource(R.xml.settings_cloud_synchronization, rootKey)
		assignControls()
		adjustControls()
		assignListeners()
		attachObservers()
		viewModel.onCreate()
	}

	override fun onDestroy() {
		super.onDestroy()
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
}
