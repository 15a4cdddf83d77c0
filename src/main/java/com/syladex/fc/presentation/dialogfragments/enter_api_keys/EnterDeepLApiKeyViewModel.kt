/*
 * Backs a dialog for entering and checking a DeepL API key. onCreate loads the stored key and
 * starts a check, the check button runs CheckTranslationApiKey again, and OK stores the key and
 * closes. Check outcomes arrive through the use case's resultSignal, subscribed in onInit, and
 * update checkingStatus and enableOkButton. progressBarSignal and checkingStatusSignal switch
 * between a running check and a shown status, while _checkMutex runs checks one after another.
 * onDestroy resets the view model.
 */
package com.syladex.fc.presentation.dialogfragments.enter_api_keys

import app.util2.CodedError
import com.syladex.fc.domain.enums.ErrorCode
import app.util2.FailureResult
import com.syladex.fc.domain.states.CharacterUsage
import app.util2.Result
import app.util2.Success
import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.ReplayedLiveProperty
import com.syladex.fc.app.states.ExtendedActionState
import com.syladex.fc.domain.enums.TranslationServiceInfo
import com.syladex.fc.domain.states.ApiKeysGlobalState
import com.syladex.fc.domain.use_cases.CheckTranslationApiKey
import com.syladex.fc.domain.use_cases.CheckTranslationApiKeyParams
import com.syladex.fc.infrastructure.services.translations.TranslatorService
import com.syladex.fc.presentation.enums.TranslatorType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class EnterDeepLApiKeyViewModel(
    apiKeysGlobalState: ApiKeysGlobalState,
    translatorService: TranslatorService,
    checkTranslationApiKey: CheckTranslationApiKey,
    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {
    private val _translatorService = translatorService;
    private val _apiKeysGlobalState = apiKeysGlobalState;
    private val _checkTranslationApiKey = checkTranslationApiKey;
    val apiKey = ReplayedLiveProperty(scope, "");
    val enableOkButton = ReplayedLiveProperty(scope, false);
    val progressBarSignal = LiveProperty(scope, false);
    val checkingStatusSignal = LiveProperty(scope, false);
    val checkingStatus = ExtendedActionState<KeyCheckingStatus>(scope);
    val allowEnteringKey = ExtendedActionState<Boolean>(scope);
    val closeSignal = LiveProperty(scope, false);
    /**
     * It is held for the whole of each check, so a second button press waits until the first
     * execute call returns.
     */
    private val _checkMutex = Mutex();

    override fun onInit() {
        subscribe(_checkTranslationApiKey.resultSignal, this::handleApiKeyCheckResult);
    }

    override fun onReset() {
    }

    fun onCreate() {
        init();
        // The status starts as ERR_KEY_NOT_SET with OK disabled. A stored non-blank key is shown
        // and checked at once, and its result later overwrites that status.
        scope.launch {
            val apiKey = _apiKeysGlobalState.getDeepLApiKey();
            if (apiKey != null && !apiKey.isBlank()) {
                this@EnterDeepLApiKeyViewModel.apiKey.value = apiKey;
            }
            this@EnterDeepLApiKeyViewModel.progressBarSignal.value = false;
            this@EnterDeepLApiKeyViewModel.enableOkButton.value = false;
            this@EnterDeepLApiKeyViewModel.updateKeyCheckingStatus(ErrorCode.ERR_KEY_NOT_SET);

            if (apiKey != null && !apiKey.isBlank()) {
                checkDeepLApiKey(apiKey);
            }

            // Entering a key is blocked only when no key is stored and secure storage is
            // unavailable; a stored key always leaves editing allowed.
            val allowEnterKey = if((apiKey == null || apiKey.isBlank()) && !_apiKeysGlobalState.isSecureStorageAvailable())
                false else true;
            this@EnterDeepLApiKeyViewModel.allowEnteringKey.act(allowEnterKey);
        }
    }

    fun onDestroy() {
        reset();
    }

    fun onOkButtonPressed(newKey: String) {
        // Resets the DeepL translator from the service, if it returns one, before saving newKey,
        // then closes the dialog.
        _translatorService.getTranslator(TranslatorType.DEEPL)?.reset();
        _apiKeysGlobalState.setDeepLApiKey(newKey);
        closeSignal.value = true;
    }

    fun onCheckDeepLApiKeyButtonPressed(newKey: String) {
        checkDeepLApiKey(newKey);
    }

    fun onCancelButtonPressed() {
        closeSignal.value = true;
    }

    private fun checkDeepLApiKey(key: String) {
        scope.launch {
            // Checks run one at a time, so the last reply is always for the last key sent.
            _checkMutex.withLock {
                // Only an empty key skips the use case, and it sets ERR_KEY_NOT_SET directly and
                // disables OK. A key made of spaces is still sent for checking.
                if (key.length > 0) {
                    checkingStatusSignal.value = false;
                    progressBarSignal.value = true;
                    _translatorService.getTranslator(TranslatorType.DEEPL)?.reset();

                    val parameter = CheckTranslationApiKeyParams(TranslatorType.DEEPL, key);
                    _checkTranslationApiKey.execute(parameter);
                    // The status view returns once execute has finished; the status itself is set
                    // from resultSignal.
                    checkingStatusSignal.value = true;
                    progressBarSignal.value = false;
                } else {
                    checkingStatusSignal.value = true;
                    progressBarSignal.value = false;
                    updateKeyCheckingStatus(ErrorCode.ERR_KEY_NOT_SET);
                    enableOkButton.value = false;
                }
            }
        }
    }

    private fun handleApiKeyCheckResult(apiKeyCheckingResult: Result) {
        // A success must carry a TranslationServiceInfo, whose limits are shown, and it enables
        // OK. A failure must carry a CodedError holding an ErrorCode, otherwise the casts throw.
        if (apiKeyCheckingResult is Success) {
            val serviceInfo = apiKeyCheckingResult.value as TranslationServiceInfo
            updateKeyCheckingStatus(ErrorCode.OK, serviceInfo.limits)
            enableOkButton.value = true
        }

        if (apiKeyCheckingResult is FailureResult) {
            val error = apiKeyCheckingResult.error;
            val errorCode: ErrorCode = (error as CodedError).errorCode as ErrorCode;
            updateKeyCheckingStatus(errorCode)
            enableOkButton.value = false
        }
    }

    private fun updateKeyCheckingStatus(status: ErrorCode, limit: CharacterUsage? = null) {
        // Each status is published with _apiKeysGlobalState.securityLevel and, for a successful
        // check only, the character usage limits.
        val checkingStatus = KeyCheckingStatus(status, _apiKeysGlobalState.securityLevel, limit);
        this.checkingStatus.act(checkingStatus);
    }
}
