/*
 * Drives a dialog for entering and checking a Yandex translation API key. onCreate loads any
 * stored key, shows it and starts a check. The dialog's buttons call the public handlers, which
 * start a check, save the key or close. checkYandexApiKey runs the CheckTranslationApiKey use
 * case, and the subscription made in onInit turns the use case's result signal into a
 * KeyCheckingStatus and the OK button's enabled state. Progress, status visibility and closing are
 * exposed to the view as observable properties.
 */
package com.syladex.fc.presentation.dialogfragments.enter_api_keys

import app.util2.FailureResult
import app.util2.Success
import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.ReplayedLiveProperty
import com.syladex.fc.app.states.ExtendedActionState
import com.syladex.fc.domain.enums.ErrorCode
import com.syladex.fc.domain.enums.TranslationServiceInfo
import com.syladex.fc.domain.states.ApiKeysGlobalState
import com.syladex.fc.domain.use_cases.CheckTranslationApiKey
import com.syladex.fc.domain.use_cases.CheckTranslationApiKeyParams
import com.syladex.fc.infrastructure.services.translations.TranslatorService
import com.syladex.fc.presentation.enums.TranslatorType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class EnterYandexApiKeyViewModel(private val _apiKeysGlobalState: ApiKeysGlobalState,
                                 private val _translatorService: TranslatorService,
                                 private val _checkTranslationApiKey: CheckTranslationApiKey,
                                 parentCoroutineScope: CoroutineScope)  : ViewModel(parentCoroutineScope) {
    // Observables properties
    val apiKey: ReplayedLiveProperty<String> = ReplayedLiveProperty(scope, "")
    /**
     * OK stays disabled until a check succeeds; every failed or skipped check disables it again.
     */
    val enableOkButton: ReplayedLiveProperty<Boolean> = ReplayedLiveProperty(scope, false)
    val progressBarSignal: LiveProperty<Boolean> = LiveProperty(scope, false)
    /**
     * False while a check runs and true once it has finished, so the view can hide a stale status
     * during the check.
     */
    val checkingStatusSignal: LiveProperty<Boolean> = LiveProperty(scope, false)
    val checkingStatus: ExtendedActionState<KeyCheckingStatus> = ExtendedActionState(scope)
    val allowEnteringKey: ExtendedActionState<Boolean> = ExtendedActionState(scope)
    val closeSignal: LiveProperty<Boolean> = LiveProperty(scope, false)

    private fun checkYandexApiKey(key: String) {
        scope.launch {
            if (key.isNotEmpty()) {
                // A cached Yandex translator, if there is one, is reset before the key is tested.
                _translatorService.getTranslator(TranslatorType.YANDEX)?.reset()

                checkingStatusSignal.value = false
                progressBarSignal.value = true
                // The outcome is not returned here; it arrives through resultSignal, which onInit
                // subscribes to.
                _checkTranslationApiKey.execute(CheckTranslationApiKeyParams(TranslatorType.YANDEX, key))
                checkingStatusSignal.value = true
                progressBarSignal.value = false
            } else {
                // An empty key never reaches the service. It reports ERR_KEY_NOT_SET and disables
                // OK.
                checkingStatusSignal.value = true
                progressBarSignal.value = false
                updateKeyCheckingStatus(ErrorCode.ERR_KEY_NOT_SET)
                enableOkButton.value = false
            }
        }
    }

    /**
     * Pairs the code with the security level the global state reports at this moment; limits stays
     * null.
     */
    private fun updateKeyCheckingStatus(errorCode: ErrorCode) {
        checkingStatus.act(KeyCheckingStatus(errorCode, _apiKeysGlobalState.securityLevel))
    }

    // OnClick event handlers
    fun onOkButtonPressed(newKey: String) {
        // Resets the translator before storing the new key, then asks the view to close.
        _translatorService.getTranslator(TranslatorType.YANDEX)?.reset()
        _apiKeysGlobalState.setYandexApiKey(newKey)
        closeSignal.value = true
    }

    fun onCancelButtonPressed() {
        closeSignal.value = true
    }

    fun onCheckYandexApiKeyButtonPressed(newKey: String) {
        checkYandexApiKey(newKey)
    }

    /**
     * Nothing extra is cleared here; onDestroy relies on the base reset().
     */
    override fun onReset() {

    }

    // Lifecycle-methods
    override fun onInit() {
        subscribe(_checkTranslationApiKey.resultSignal) { apiKeyCheckingResult ->
            if (apiKeyCheckingResult is Success) {
                updateKeyCheckingStatus(ErrorCode.OK)
                enableOkButton.value = true
            }
            // Expects the failure's error to be a CodedError whose errorCode is an ErrorCode; any
            // other type makes the cast throw.
            if (apiKeyCheckingResult is FailureResult) {
                updateKeyCheckingStatus((apiKeyCheckingResult.error as app.util2.CodedError).errorCode as ErrorCode)
                enableOkButton.value = false
            }
        }
    }

    fun onCreate() {
        init()
        scope.launch {
            var yandexApiKey = _apiKeysGlobalState.getYandexApiKey()

            if (!yandexApiKey.isNullOrBlank()) {
                apiKey.value = yandexApiKey
            }
            // Starting state: progress hidden, OK disabled and status ERR_KEY_NOT_SET. A started
            // check later overwrites these values.
            progressBarSignal.value = false
            enableOkButton.value = false
            updateKeyCheckingStatus(ErrorCode.ERR_KEY_NOT_SET)
            if (!yandexApiKey.isNullOrBlank())
                checkYandexApiKey(yandexApiKey)

            // Key entry is refused only when nothing is stored and secure storage is unavailable.
            // For example, a null key with no secure storage gives false, while a stored key of
            // "abc" with no secure storage gives true.
            val allowEnteringKey =
                when (yandexApiKey.isNullOrBlank() && !_apiKeysGlobalState.isSecureStorageAvailable()) {
                    true -> false
                    else -> true
                }
            this@EnterYandexApiKeyViewModel.allowEnteringKey.act(allowEnteringKey)
        }
    }

    fun onDestroy() {
        reset()
    }

}
