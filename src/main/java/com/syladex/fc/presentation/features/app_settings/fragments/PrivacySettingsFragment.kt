/*
 * Runs the privacy settings screen. It inflates the preferences from XML, binds four of them by
 * key and connects them both ways to PrivacySettingsViewModel. User toggles and clicks go to
 * view-model handlers, and values the view model publishes come back as switch state, visibility
 * or a request to show the ads consent form. Lifecycle callbacks are forwarded to the view model,
 * whose onCreate runs only after controls, listeners and observers exist.
 */
package com.syladex.fc.presentation.features.app_settings.fragments

import android.os.Bundle
import android.view.View
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.syladex.fc.R
import com.syladex.fc.app.base.PreferenceBaseFragment
import com.syladex.fc.domain.services.visibility.VisibilityControlsProvider
import com.syladex.fc.presentation.features.app_settings.viewmodels.PrivacySettingsViewModel
import com.syladex.fc.services.ads.AdsConsentManager

/**
 * Settings > Privacy.
 *
 * Four preferences:
 *  - usage statistics
 *  - crash reports
 *  - ads personalisation (opens the consent privacy options form)
 *  - privacy policy
 *
 * Plus two Crashlytics test preferences (non-fatal error and crash) added
 * when VisibilityControlsProvider says so.
 */
class PrivacySettingsFragment : PreferenceBaseFragment() {

    /**
     * Created on first access from the base fragment's provider, so every lifecycle forward and
     * listener after that uses the same instance.
     */
    private val viewModel: PrivacySettingsViewModel by lazy { _viewModelProvider.privacySettingsViewModel }

    /**
     * Set in assignControls; reading any of these before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _usageStatisticsPreference: SwitchPreference
    private lateinit var _crashReportsPreference: SwitchPreference
    private lateinit var _adsPersonalisationPreference: Preference
    private lateinit var _privacyPolicyPreference: Preference

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Every key that assignControls looks up must exist in this resource.
        setPreferencesFromResource(R.xml.settings_privacy, rootKey)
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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: listeners and observers use the lateinit fields, so the controls are
        // bound first, and the view model's onCreate runs last, once its outputs have subscribers.
        assignControls()
        assignListeners()
        attachObservers()
        if (visibilityControlsProvider.isShowCrashlyticsTestPreferences()) {
            addDebugCrashTestPreferences()
        }
        viewModel.onCreate()
    }

    private fun assignControls() {
        // The !! makes a missing key fail at once with NullPointerException instead of leaving a
        // field unset.
        _usageStatisticsPreference = findPreference<SwitchPreference>("preferenceUsageStatistics")!!
        _crashReportsPreference = findPreference<SwitchPreference>("preferenceCrashReports")!!
        _adsPersonalisationPreference = findPreference<Preference>("preferenceAdsPersonalisation")!!
        _privacyPolicyPreference = findPreference<Preference>("preferencePrivacyPolicy")!!
    }

    private fun assignListeners() {
        _usageStatisticsPreference.setOnPreferenceChangeListener { _, newValue ->
            viewModel.onUsageStatisticsChanged(newValue as Boolean)
            // Returning true lets the switch store and show the new value; a SwitchPreference
            // always delivers newValue as a Boolean.
            true
        }
        _crashReportsPreference.setOnPreferenceChangeListener { _, newValue ->
            viewModel.onCrashReportsChanged(newValue as Boolean)
            true
        }
        _adsPersonalisationPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            viewModel.onAdsPersonalisationPressed()
            true
        }
        _privacyPolicyPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            viewModel.onPrivacyPolicyPressed()
            true
        }
    }

    private fun attachObservers() {
        subscribe(viewModel.usageStatistics) { updateUsageStatistics(it) }
        subscribe(viewModel.crashReports) { updateCrashReports(it) }
        subscribe(viewModel.adsPersonalisationVisible) { updateAdsPersonalisation(it) }
        // Only a true signal opens the form; false is ignored.
        subscribe(viewModel.showAdsConsentFormSignal) { shouldShow ->
            if (shouldShow) showAdsConsentForm()
        }
    }

    private fun updateUsageStatistics(isChecked: Boolean) {
        // Setting isChecked from code does not call the change listener, so updates from the view
        // model are not sent back as user changes.
        _usageStatisticsPreference.isChecked = isChecked
    }

    private fun updateCrashReports(isChecked: Boolean) {
        _crashReportsPreference.isChecked = isChecked
    }

    private fun updateAdsPersonalisation(isVisible: Boolean) {
        _adsPersonalisationPreference.isVisible = isVisible
    }

    private fun showAdsConsentForm() {
        adsConsentManager.showPrivacyOptionsForm(requireActivity()) { formError ->
            if (formError != null) {
                // A null error means the form closed without failure, and nothing is logged.
                _log.error("PrivacySettingsFragment::showAdsConsentForm error: " + formError.message + ", code: " + formError.errorCode)
            }
        }
    }

    private fun addDebugCrashTestPreferences() {
        val screen = preferenceScreen
        // The preference screen outlives the view, so when onViewCreated runs again the non-fatal
        // preference is already there and this returns before either test preference is added a
        // second time.
        if (screen.findPreference<Preference>("preferenceTestNonFatalError") != null) return
        Preference(requireContext()).apply {
            key = "preferenceTestNonFatalError"
            title = "Test: non-fatal error"
            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // Reports a non-fatal exception through the logger without crashing the app.
                _log.reportException("Crashlytics consent test", RuntimeException("Test non-fatal"))
                true
            }
        }.also { screen.addPreference(it) }
        Preference(requireContext()).apply {
            title = "Test: crash"
            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                throw RuntimeException("Crashlytics consent test crash")
            }
        }.also { screen.addPreference(it) }
    }

    /**
     * Both getters resolve through the dependency graph on every access and are not cached.
     */
    private val adsConsentManager: AdsConsentManager get() = dependencies.services.adsService.getConsentManager()
    private val visibilityControlsProvider: VisibilityControlsProvider get() = dependencies.domain.services.visibilityControlsProvider

    companion object {
        /** The crash test preference's click: throws on purpose so a real crash is produced. */
        @JvmStatic
        fun throwTestCrash(preference: Preference): Boolean {
            throw RuntimeException("Crashlytics consent test crash")
        }
    }
}
