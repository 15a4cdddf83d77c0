/*
 * Backs a dialog for entering a Yandex API key, with the same flow as the DeepL dialog but keyed
 * to TranslatorType.YANDEX and to the Yandex getter and setter of ApiKeysGlobalState. onCreate
 * loads any stored key, resets the shown state and, if a key exists, starts a check. A check hands
 * the key to CheckTranslationApiKey inside a coroutine, and its outcome returns through
 * resultSignal to the subscription made in onInit. progressBarSignal and checkingStatusSignal
 * frame each check, and closeSignal ends the screen on OK or Cancel.
 */
package com.syladex.fc.editing_dialog.viewmodels

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import com.syladex.fc.domain.states.ApiKeysGlobalState
import com.syladex.fc.editing.TranslatorType
import com.syladex.fc.infrastructure.services.translations.TranslatorService
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.mvp.properties.ReplayedLiveProperty
import com.syladex.fc.mvp.use_cases.ApiKeyCheckingResult
import com.syladex.fc.mvp.use_cases.CheckTranslationApiKey
import com.syladex.fc.mvp.use_cases.CheckTranslationApiKeyParams
import com.syladex.fc.editing_dialog.viewmodels.CheckingStatus

class EnterYandexApiKeyViewModel(private val _apiKeysGlobalState: ApiKeysGlobalState,
                                 private val _translatorService: TranslatorService,
                                 private val _checkTranslationApiKey: CheckTranslationApiKey,
                                 parentCoroutineScope: CoroutineScope
): ViewModel(parentCoroutineScope) {
    //Live properties
    val apiKey: ReplayedLiveProperty<String> = ReplayedLiveProperty(_scope, "")
    val enableOkButton: ReplayedLiveProperty<Boolean> = ReplayedLiveProperty(_scope, false)
    val progressBarSignal:LiveProperty<Boolean> = LiveProperty(_scope, false)
    val checkingStatusSignal:LiveProperty<Boolean> = LiveProperty(_scope, false)
    /**
     * Starts as ERR_OK, but onCreate replaces it with ERR_KEY_NOT_SET before any check can run.
     */
    val checkingStatus: LiveProperty<CheckingStatus> = LiveProperty( _scope, CheckingStatus.ERR_OK)
    val closeSignal = LiveProperty(_scope, false)                    //Signal emitted when view must exit from current screen

    override fun onInit() {
        subscribe(_checkTranslationApiKey.resultSignal) { result ->
            when(result){
                is ApiKeyCheckingResult.Success -> {
                    checkingStatus.value = CheckingStatus.OK
                    enableOkButton.value = true
                }
                is ApiKeyCheckingResult.Failure -> {
                    // A failure copies its status out of the failure result and disables OK, so a
                    // rejected key cannot be confirmed through the button.
                    checkingStatus.value = result.takeResult().c()
                    enableOkButton.value = false

                }
            }
        }
    }

    override fun onReset() {
        //Do nothing
    }

    fun onCreate() {
        init()

        _scope.launch{
            val apiKeyValue = _apiKeysGlobalState.getYandexApiKey()
            // Null or blank stored keys keep the empty default and skip the check below.
            if(!apiKeyValue.isNullOrBlank()){
                apiKey.value = apiKeyValue
            }

            progressBarSignal.value = false
            enableOkButton.value = false
            checkingStatus.value = CheckingStatus.ERR_KEY_NOT_SET

            // The check is launched as a separate coroutine, so it runs after the resets above
            // have been applied.
            if(!apiKeyValue.isNullOrBlank()){
                checkYandexApiKey(apiKeyValue)
            }
        }
    }

    fun onDestroy() {
        reset()
    }

    fun onOkButtonPressed(newKey: String) {
        _translatorService.getTranslator(TranslatorType.YANDEX)?.b()
        // Saved without a check on this path; the view is closed right after.
        _apiKeysGlobalState.setYandexApiKey(newKey)
        closeSignal.value = true
    }

    fun onCancelButtonPressed() {
        closeSignal.value = true
    }

    fun onCheckYandexApiKeyButtonPressed(newKey: String) {
        checkYandexApiKey(newKey)
    }

    private fun checkYandexApiKey(key: String){
        _scope.launch{
            // Emptiness, not blankness, decides the branch: a whitespace-only key is still sent to
            // execute.
            if(key.isNotEmpty()){
                // Unlike the DeepL dialog, this call comes before the progress signals are raised.
                _translatorService.getTranslator(TranslatorType.YANDEX)?.b()
                checkingStatusSignal.value = false
                progressBarSignal.value = true

                val params = CheckTranslationApiKeyParams(
                    TranslatorType.YANDEX,
                    key )

                // The result reaches the onInit subscription rather than being returned, and the
                // signals below flip only after execute returns.
                _checkTranslationApiKey.execute(params)

                checkingStatusSignal.value = true
                progressBarSignal.value = false
            }else{
                // An empty key is rejected locally, with no call to the use case.
                checkingStatus.value = CheckingStatus.ERR_KEY_NOT_SET
                enableOkButton.value = false
                checkingStatusSignal.value = true
                progressBarSignal.value = false
            }
        }
    }
}
