/*
 * Backs a dialog for entering a DeepL API key: it loads any stored key, checks a key on request
 * and stores it when OK is pressed. Each check runs in a coroutine on _scope and passes the key to
 * CheckTranslationApiKey. The outcome comes back through that use case's resultSignal, which
 * onInit subscribes to and turns into checkingStatus and enableOkButton. onCreate calls init()
 * before launching anything, and onDestroy calls reset().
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

class EnterDeepLApiKeyViewModel(
    private val _apiKeysGlobalState: ApiKeysGlobalState,
    private val _translatorService: TranslatorService,
    private val _checkTranslationApiKey: CheckTranslationApiKey,
    parentCoroutineScope: CoroutineScope
): ViewModel(parentCoroutineScope) {
    //Live properties
    val apiKey: ReplayedLiveProperty<String> = ReplayedLiveProperty(_scope, "")
    /**
     * Only a successful check result sets this true; a failure, an empty key or a fresh onCreate
     * set it false.
     */
    val enableOkButton: ReplayedLiveProperty<Boolean> = ReplayedLiveProperty(_scope, false)
    val progressBarSignal: LiveProperty<Boolean> = LiveProperty(_scope, false)
    val checkingStatusSignal:LiveProperty<Boolean> = LiveProperty(_scope, false)
    val checkingStatus: LiveProperty<CheckingStatus> = LiveProperty(_scope, CheckingStatus.ERR_OK)
    val closeSignal = LiveProperty(_scope, false)                    //Signal emitted when view must exit from current screen

    override fun onInit() {
        subscribe(_checkTranslationApiKey.resultSignal) { result ->
            when(result){
                is ApiKeyCheckingResult.Success -> {
                    checkingStatus.value = CheckingStatus.OK
                    enableOkButton.value = true
                }
                is ApiKeyCheckingResult.Failure -> {
                    // A failure takes its status from the failure result itself rather than from a
                    // fixed value.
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
            val apiKeyValue = _apiKeysGlobalState.getDeepLApiKey()
            // A null or blank stored key leaves apiKey at its empty default and skips the
            // automatic check.
            if(!apiKeyValue.isNullOrBlank()){
                apiKey.value = apiKeyValue
            }

            progressBarSignal.value = false
            enableOkButton.value = false
            // The status is reset before the check, whose result arrives later from another
            // coroutine and overwrites it.
            checkingStatus.value = CheckingStatus.ERR_KEY_NOT_SET

            if(!apiKeyValue.isNullOrBlank()){
                checkDeepLApiKey(apiKeyValue)
            }
        }
    }

    fun onDestroy() {
        reset()
    }

    fun onOkButtonPressed(newKey: String) {
        _translatorService.getTranslator(TranslatorType.DEEPL)?.b()
        // The key is stored as passed in; nothing on this path checks it.
        _apiKeysGlobalState.setDeepLApiKey(newKey)
        closeSignal.value = true
    }

    fun onCancelButtonPressed() {
        closeSignal.value = true
    }

    fun onCheckDeepLApiKeyButtonPressed(newKey: String) {
        checkDeepLApiKey(newKey)
    }

    private fun checkDeepLApiKey(key: String){
        _scope.launch{
            // Only an empty string takes the else branch, so a key of two spaces still reaches
            // execute, while onCreate skips such keys.
            if(key.isNotEmpty()){
                checkingStatusSignal.value = false
                progressBarSignal.value = true

                _translatorService.getTranslator(TranslatorType.DEEPL)?.b()
                val params = CheckTranslationApiKeyParams(
                    TranslatorType.DEEPL,
                    key )
                // The outcome is not returned here but delivered to the onInit subscription; the
                // signals below flip once execute returns.
                _checkTranslationApiKey.execute(params)

                checkingStatusSignal.value = true
                progressBarSignal.value = false
            }else{
                checkingStatusSignal.value = true
                progressBarSignal.value = false
                checkingStatus.value = CheckingStatus.ERR_KEY_NOT_SET
                enableOkButton.value = false
            }
        }


    }
}
