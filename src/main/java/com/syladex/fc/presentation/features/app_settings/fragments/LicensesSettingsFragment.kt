package com.syladex.fc.presentation.features.app_settings.fragments

import android.os.Bundle
import android.view.View
import androidx.preference.Preference
import app.util2.getResourceValue
import com.syladex.fc.R
import com.syladex.fc.app.base.PreferenceBaseFragment
import com.syladex.fc.infrastructure.managers.agreements.enums.LicenseType
import com.syladex.fc.presentation.dialogs.popup.OneButtonDialog
import com.syladex.fc.presentation.features.app_settings.viewmodels.LicensesSettingsViewModel

/**
 * The licences of the open-source parts the app ships; each opens its licence text.
 */
class LicensesSettingsFragment : PreferenceBaseFragment() {

    companion object {
        const val PREF_INTER_FONT_LICENSE_KEY = "preferenceInterFontLicense"

        @JvmStatic
        fun handleInterFontPreferenceClick(fragment: LicensesSettingsFragment, preference: Preference): Boolean {
            fragment._viewModel.onInterFontLicensePressed()
            return true
        }
    }

    private val _viewModel: LicensesSettingsViewModel by lazy {
        _viewModelProvider.licensesSettingsViewModel
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings_licenses, rootKey)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findPreference<Preference>(PREF_INTER_FONT_LICENSE_KEY)!!.onPreferenceClickListener =
            Preference.OnPreferenceClickListener { handleInterFontPreferenceClick(this, it) }
        subscribe(_viewModel.showInterFontLicense, this::showInterFontLicense)
        _viewModel.onCreate()
    }

    override fun onStart() {
        super.onStart()
        _viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        _viewModel.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        _viewModel.onDestroy()
    }

    private fun showInterFontLicense() {
        // Nothing opens when the licence text cannot be read.
        val text = dependencies.infrastructure.externalProviders.licenseProvider.getText(LicenseType.INTER_FONT) ?: return
        OneButtonDialog.Builder(requireActivity())
            .content(text)
            .restrictWidth(requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float)
            .setButtonText(_localizer.getString(R.string.dialog_ok_button))
            .show()
    }
}
