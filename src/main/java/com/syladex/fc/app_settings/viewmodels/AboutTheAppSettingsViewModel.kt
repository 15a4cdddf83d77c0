/*
 * Backs the about-the-app screen by turning user actions into values on observable properties. On
 * start, it loads the device info text and the accepted agreements. Presses set one-shot
 * properties that drive dialogs, the clipboard, documents and toasts. The licenses press switches
 * the shared settings model's current fragment. A quick series of app version presses is counted
 * against a countdown and opens a dialog of two hidden flags, which are read from and written back
 * to preference params.
 */
package com.syladex.fc.app_settings.viewmodels

import kotlinx.coroutines.CoroutineScope

import com.syladex.fc.agreements.AgreementManager
import com.syladex.fc.agreements.AgreementType
import com.syladex.fc.app_settings.models.AppSettingsModel
import com.syladex.fc.infrastructure.services.device_info.DeviceInfoService
import com.syladex.fc.mvp.auxiliary.CountDownTimerProperty
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.mvp.properties.ReplayedLiveProperty
import com.syladex.fc.preferences.PreferenceParams

class AboutTheAppSettingsViewModel(
    private val _appSettingsModel: AppSettingsModel,
    private val _agreementManager: AgreementManager,
    private val _preferenceParams: PreferenceParams,
    private val _deviceInfoHelper: DeviceInfoService,
    parentCoroutineScope: CoroutineScope
) :
    ViewModel(parentCoroutineScope) {

    /**
     * Works with the counter below to detect a rapid series of app version presses. Each counted
     * press starts or restarts this countdown, and if it finishes before the next press, the count
     * starts over.
     */
    private val _appVersionCountDownProperty = CountDownTimerProperty(500)
    private var _appVersionPressedCounter = 0

    val acceptedAgreements = ReplayedLiveProperty<List<AgreementType>>(_scope, emptyList())
    val showAcceptedAgreementsDialogSignal = LiveProperty<List<AgreementType>>(_scope, emptyList())
    val appInformation = ReplayedLiveProperty<String>(_scope, "")
    val copyAppInformationIntoClipboard = LiveProperty<String>(_scope, "")
    val termsOfUseSignal = LiveProperty<Boolean>(_scope, false)
    val privacyPolicySignal = LiveProperty<Boolean>(_scope, false)
    val showToast = LiveProperty<ToastType>(_scope, ToastType.NONE)
    val showHiddenSettingsDialog = LiveProperty<HiddenSettings>(_scope, HiddenSettings(false, false))

    data class HiddenSettings(val enableMultitran: Boolean, val enableYandex: Boolean)

    enum class ToastType {
        NONE, PRIVACY_POLICY_ERROR, TERM_OF_USE_ERROR, APP_INFORMATION_COPIED
    }

    override fun onInit() {

    }

    override fun onReset() {

    }

    fun onCreate() {
        init()
    }

    fun onDestroy() {
        reset()
    }

    fun onLicensesPressed() {
        _appSettingsModel.currentFragment.setValue(AppSettingsModel.FragmentType.LICENSES_GENERAL)
    }

    /**
     * This runs on every start, not only in onCreate, so the info text and agreements are reread
     * from their services each time the screen starts.
     */
    fun onStart() {
        updateAppInformation()
        updateAgreements()
    }

    fun onStop() {
    }

    fun onAcceptAgreementsPressed() {
        showAcceptedAgreementsDialogSignal.setValue(_agreementManager.getAcceptedAgreements())
    }

    fun onAppInformationPressed() {
        // The clipboard copy calls getInfoText with true, while updateAppInformation uses the call
        // without an argument. The toast is set right after the clipboard value.
        copyAppInformationIntoClipboard.setValue(_deviceInfoHelper.getInfoText(true))
        showToast.setValue(ToastType.APP_INFORMATION_COPIED)
    }

    /**
     * Worked example: five quick presses raise the counter from 0 to 5, each starting or
     * restarting the countdown. The sixth press finds 5, clears the countdown, resets the counter
     * and shows the hidden settings. After a pause long enough for the countdown to finish, the
     * next press resets the count and then counts as the first.
     */
    fun onAppVersionPressed() {
        if (_appVersionCountDownProperty.getState() == CountDownTimerProperty.State.FINISHED) {
            _appVersionPressedCounter = 0
            _appVersionCountDownProperty.clear()
        }
        if (_appVersionPressedCounter >= 5) {
            _appVersionCountDownProperty.clear()
            _appVersionPressedCounter = 0
            showHiddenSettings()
        } else {
            _appVersionPressedCounter += 1
            // The first press of a series starts a cleared countdown, and later presses restart
            // the running one.
            if (_appVersionCountDownProperty.getState() == CountDownTimerProperty.State.CLEARED) {
                _appVersionCountDownProperty.start()
            } else {
                _appVersionCountDownProperty.restart()
            }
        }
    }

    private fun updateAppInformation() {
        appInformation.setValue(_deviceInfoHelper.getInfoText())
    }

    private fun updateAgreements() {
        acceptedAgreements.setValue(_agreementManager.getAcceptedAgreements())
    }

    fun onPrivacyPolicyPressed() {
        privacyPolicySignal.setValue(true)
    }

    fun onPrivacyPolicyError() {
        showToast.setValue(ToastType.PRIVACY_POLICY_ERROR)
    }

    fun onTermsOfUsePressed() {
        termsOfUseSignal.setValue(true)
    }

    fun onTermsOfUseError() {
        showToast.setValue(ToastType.TERM_OF_USE_ERROR)
    }

    private fun showHiddenSettings() {
        // Both flags default to false when nothing has been stored, and the dialog receives their
        // current values.
        val enableMultitran =
            _preferenceParams.getParam(PreferenceParams.Types.HIDDEN_SETTINGS_ENABLE_MULTITRAN_API, false)
        val enableYandex = _preferenceParams.getParam(PreferenceParams.Types.HIDDEN_SETTINGS_ENABLE_YANDEX_API, false)
        showHiddenSettingsDialog.setValue(HiddenSettings(enableMultitran = enableMultitran, enableYandex = enableYandex))
    }

    /**
     * This takes the dialog's result and writes both flags to preference params. No property is
     * changed here, so the next dialog rereads them from storage.
     */
    fun updateHiddenSettings(hiddenSettings: HiddenSettings) {
        _preferenceParams.setParam(
            PreferenceParams.Types.HIDDEN_SETTINGS_ENABLE_MULTITRAN_API,
            hiddenSettings.enableMultitran
        )
        _preferenceParams.setParam(PreferenceParams.Types.HIDDEN_SETTINGS_ENABLE_YANDEX_API, hiddenSettings.enableYandex)
    }
}
