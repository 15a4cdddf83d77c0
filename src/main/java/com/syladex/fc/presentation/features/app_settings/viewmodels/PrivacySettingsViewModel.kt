package com.syladex.fc.presentation.features.app_settings.viewmodels

import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.ReplayedLiveProperty
import com.syladex.fc.domain.enums.ConsentAnswer
import com.syladex.fc.domain.repositories.AnalyticsConsentRepository
import com.syladex.fc.infrastructure.helpers.policies.PolicyHelper
import com.syladex.fc.services.ads.AdsConsentManager
import com.syladex.fc.services.ads.AdsService
import kotlinx.coroutines.CoroutineScope
import app.util2.Logger

/**
 * ViewModel of the privacy settings screen.
 *
 * It owns the consent toggles:
 * - [usageStatistics] - analytics and performance consent. Mapping: ON -> ANALYTICS GRANTED
 *   AND PERFORMANCE GRANTED; OFF -> both DENIED.
 * - [crashReports] - crash reports consent. Mapping: ON -> CRASH_REPORTS GRANTED (+ sending the
 *   unsent crash reports); OFF -> DENIED.
 * - [adsPersonalisationVisible] - whether the ads personalisation block is shown, taken from
 *   whether the ads consent manager requires privacy options.
 *
 * The analytics/performance pair is a single compound setting here: the UI shows "ON" only if BOTH
 * are GRANTED.
 */
class PrivacySettingsViewModel(
    analyticsConsentRepository: AnalyticsConsentRepository,
    adsService: AdsService,
    private val _policyHelper: PolicyHelper,
    private val _log: Logger,
    parentCoroutineScope: CoroutineScope,
) : ViewModel(parentCoroutineScope) {

    private val _repository: AnalyticsConsentRepository = analyticsConsentRepository
    private val _adsConsentManager: AdsConsentManager = adsService.getConsentManager()

    val usageStatistics: ReplayedLiveProperty<Boolean> = ReplayedLiveProperty(scope, false)
    val crashReports: ReplayedLiveProperty<Boolean> = ReplayedLiveProperty(scope, false)
    val adsPersonalisationVisible: ReplayedLiveProperty<Boolean> = ReplayedLiveProperty(scope, false)

    /** Signals the view to show the ads consent form. */
    val showAdsConsentFormSignal: LiveProperty<Boolean> = LiveProperty(scope, false)

    fun onCreate() {
        // nothing to do
    }

    fun onDestroy() {
        // nothing to do
    }

    /**
     * Refreshed on every start so consent changed while the screen was stopped, for example
     * through the ads form, is shown.
     */
    fun onStart() {
        // Refresh from the repositories.
        updateInformation()
    }

    fun onStop() {
        // nothing to do
    }

    override fun onInit() {
        // nothing to do
    }

    override fun onReset() {
        // nothing to do
    }

    private fun updateInformation() {
        // A mixed state, with one of the two GRANTED and the other not, shows as OFF. Toggling
        // then overwrites both.
        usageStatistics.value =
            _repository.analytics == ConsentAnswer.GRANTED && _repository.performance == ConsentAnswer.GRANTED
        crashReports.value = _repository.crashReports == ConsentAnswer.GRANTED
        // Re-checked on every start, so the block can appear or disappear between visits.
        adsPersonalisationVisible.value = _adsConsentManager.isPrivacyOptionsRequired
    }

    /**
     * ON writes GRANTED to both analytics and performance; OFF writes DENIED to both.
     */
    fun onUsageStatisticsChanged(enabled: Boolean) {
        val answer = enabled.toAnswer()
        // Both answers are written together so the compound setting never stays mixed once the
        // user has touched it.
        _repository.analytics = answer
        _repository.performance = answer
        usageStatistics.value = enabled
    }

    /**
     * ON writes GRANTED (and sends the unsent crash reports); OFF writes DENIED.
     */
    fun onCrashReportsChanged(enabled: Boolean) {
        _repository.crashReports = enabled.toAnswer()
        // Unsent reports are sent only after the GRANTED answer is stored. They are never sent
        // when turning the setting off.
        if (enabled) _repository.sendUnsentCrashReports()
        crashReports.value = enabled
    }

    /**
     * Asks the view to show the ads consent form.
     */
    fun onAdsPersonalisationPressed() {
        showAdsConsentFormSignal.value = true
    }

    /**
     * Opens the privacy policy. A failure is only logged.
     */
    fun onPrivacyPolicyPressed() {
        // Any Exception is caught so a failure to open the policy cannot break the settings
        // screen.
        try {
            _policyHelper.showPrivacyPolicy()
        } catch (e: Exception) {
            _log.error("Cannot open the privacy policy", e)
        }
    }

    private fun Boolean.toAnswer(): ConsentAnswer =
        if (this) ConsentAnswer.GRANTED else ConsentAnswer.DENIED
}
