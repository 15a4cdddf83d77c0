/*
 * Backs the about-the-app settings screen, exposing observable properties that the view reads and
 * one-shot signals and toast types that it reacts to. onCreate and onDestroy drive the base init
 * and reset, and onStart refreshes the device info text, the accepted agreements and the support
 * id. Press handlers either set a signal, copy text to the clipboard and raise a toast, or, for
 * licenses, push a fragment type through the shared ApplicationMediator. Repeated presses on the
 * app version, counted against a countdown, open a dialog for two hidden API switches that are
 * kept in PreferenceParams.
 */
package com.syladex.fc.presentation.features.app_settings.viewmodels

import com.syladex.fc.app.auxiliary.CountDownTimerProperty
import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.ReplayedLiveProperty
import com.syladex.fc.domain.interfaces.services.ClipboardService
import com.syladex.fc.domain.repositories.AnalyticsConsentRepository
import com.syladex.fc.infrastructure.managers.agreements.AgreementManager
import com.syladex.fc.infrastructure.managers.agreements.enums.AgreementType
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.presentation.enums.FragmentType
import com.syladex.fc.presentation.mediators.ApplicationMediator
import com.syladex.fc.services.device_info.DeviceInfoService

import kotlinx.coroutines.CoroutineScope

class AboutTheAppSettingsViewModel(
    applicationMediator: ApplicationMediator,
    agreementManager: AgreementManager,
    preferenceParams: PreferenceParams,
    deviceInfoService: DeviceInfoService,
    clipboardService: ClipboardService,
    analyticsConsentRepository: AnalyticsConsentRepository,
    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {

    /**
     * Snapshot of the two hidden switches, read from preferences for the dialog and written back
     * through updateHiddenSettings.
     */
    data class HiddenSettings(val enableMultitran: Boolean, val enableYandex: Boolean)

    private val _applicationMediator = applicationMediator
    private val _deviceInfoHelper = deviceInfoService
    private val _clipboardService = clipboardService
    private val _agreementManager = agreementManager
    private val _preferenceParams = preferenceParams
    private val _analyticsConsentRepository = analyticsConsentRepository

    /**
     * Counts app version presses made before the countdown below reaches FINISHED;
     * onAppVersionPressed is the only place that reads or changes both.
     */
    private var _appVersionPressedCounter = 0
    private val _appVersionCountDownProperty = CountDownTimerProperty(500L)

    val acceptedAgreements = ReplayedLiveProperty<List<AgreementType>>(scope, emptyList())
    val showAcceptedAgreementsDialogSignal = LiveProperty<List<AgreementType>>(scope, emptyList())
    val appInformation = ReplayedLiveProperty(scope, "")
    val supportId = ReplayedLiveProperty<String?>(scope, null)
    val termsOfUseSignal = LiveProperty<Boolean>(scope, false)
    val privacyPolicySignal = LiveProperty<Boolean>(scope, false)
    val legalNoticeSignal = LiveProperty<Boolean>(scope, false)
    val showToast = LiveProperty(scope, ToastType.NONE)
    val showHiddenSettingsDialog = LiveProperty(scope, HiddenSettings(false, false))

    enum class ToastType {
        NONE,
        PRIVACY_POLICY_ERROR,
        TERM_OF_USE_ERROR,
        LEGAL_NOTICE_ERROR,
        APP_INFORMATION_COPIED,
        SUPPORT_ID_COPIED
    }

    /**
     * Both preferences default to false when unset, so the dialog starts with both switches off.
     */
    private fun showHiddenSettings() {
        val enableMultitranApi = _preferenceParams.getParam(PreferenceParams.Types.HIDDEN_SETTINGS_ENABLE_MULTITRAN_API, false)
        val enableYandexApi = _preferenceParams.getParam(PreferenceParams.Types.HIDDEN_SETTINGS_ENABLE_YANDEX_API, false)
        this.showHiddenSettingsDialog.value = HiddenSettings(enableMultitranApi, enableYandexApi)
    }

    private fun updateAgreements() {
        this.acceptedAgreements.value = _agreementManager.getAcceptedAgreements()
    }

    private fun updateAppInformation() {
        this.appInformation.value = _deviceInfoHelper.getInfoText()
    }

    /**
     * Null when the repository says the id is not visible; onSupportIdPressed then does nothing.
     */
    private fun updateSupportId() {
        this.supportId.value =
            if (_analyticsConsentRepository.isSupportIdVisible()) {
                _analyticsConsentRepository.supportId
            }
            else {
                null
            }
    }

    override fun onInit() {
    }

    override fun onReset() {
    }

    /**
     * Calls the base init; onInit is empty here, so no subscriptions are set up.
     */
    fun onCreate() {
        this.init()
    }

    fun onDestroy() {
        this.reset()
    }

    /**
     * Values are reloaded on every start, so changes made while the screen was stopped show up
     * when it returns.
     */
    fun onStart() {
        updateAppInformation()
        updateAgreements()
        updateSupportId()
    }

    fun onStop() {
    }

    /**
     * Writes both switches at once; showHiddenSettings reads the same two keys back on the next
     * unlock.
     */
    fun updateHiddenSettings(hiddenSettings: HiddenSettings) {
        _preferenceParams.setParam(PreferenceParams.Types.HIDDEN_SETTINGS_ENABLE_MULTITRAN_API, hiddenSettings.enableMultitran)
        _preferenceParams.setParam(PreferenceParams.Types.HIDDEN_SETTINGS_ENABLE_YANDEX_API, hiddenSettings.enableYandex)
    }

    fun onTermsOfUsePressed() {
        this.termsOfUseSignal.value = true
    }

    fun onTermsOfUseError() {
        this.showToast.value = ToastType.TERM_OF_USE_ERROR
    }

    fun onPrivacyPolicyPressed() {
        this.privacyPolicySignal.value = true
    }

    fun onPrivacyPolicyError() {
        this.showToast.value = ToastType.PRIVACY_POLICY_ERROR
    }

    fun onLegalNoticePressed() {
        this.legalNoticeSignal.value = true
    }

    fun onLegalNoticeError() {
        this.showToast.value = ToastType.LEGAL_NOTICE_ERROR
    }

    /**
     * A FINISHED countdown means the presses came too slowly, so the count starts over and the
     * timer is cleared, which lets the branch below use start.
     */
    fun onAppVersionPressed() {
        if (_appVersionCountDownProperty.state == CountDownTimerProperty.State.FINISHED) {
            _appVersionPressedCounter = 0
            _appVersionCountDownProperty.clear()
        }

        // The first five quick presses only raise the count to 5, so the sixth opens the dialog
        // and resets everything, and the next unlock needs six presses again.
        if (_appVersionPressedCounter >= 5) {
            _appVersionCountDownProperty.clear()
            _appVersionPressedCounter = 0

            showHiddenSettings()
        }
        else {
            _appVersionPressedCounter++
            if (_appVersionCountDownProperty.state == CountDownTimerProperty.State.CLEARED) {
                _appVersionCountDownProperty.start()
            }
            else {
                _appVersionCountDownProperty.restart()
            }

        }
    }

    /**
     * Passes true to getInfoText, unlike updateAppInformation, so the copied text may differ from
     * the text on screen.
     */
    fun onAppInformationPressed() {
        _clipboardService.insertText(_deviceInfoHelper.getInfoText(true))
        this.showToast.value = ToastType.APP_INFORMATION_COPIED
    }

    /**
     * Reads the manager directly instead of acceptedAgreements, so the dialog is not limited to
     * what onStart last loaded.
     */
    fun onAcceptAgreementsPressed() {
        this.showAcceptedAgreementsDialogSignal.value = this._agreementManager.getAcceptedAgreements()
    }

    /**
     * Goes through the shared mediator, which AppSettingsViewModel subscribes to and turns into a
     * changeFragment action.
     */
    fun onLicensesPressed() {
        _applicationMediator.currentFragment.signal(FragmentType.LICENSES_GENERAL)
    }

    fun onSupportIdPressed() {
        this.supportId.value?.let {
            _clipboardService.insertText(it)
            this.showToast.value = ToastType.SUPPORT_ID_COPIED
        }
    }
}
