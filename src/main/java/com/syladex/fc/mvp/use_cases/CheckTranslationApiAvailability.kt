/*
 * Finds the translator for a TranslatorType through TranslatorService and reports whether it is
 * ready to use, initializing it with a stored key if it is not. invoke delegates to checkAPIKey.
 * If the translator is already initialized, it returns Success(true) at once. Otherwise it reads
 * the DeepL or Yandex key from ApiKeysGlobalState, passes it to the callback-based checkApiKey,
 * and suspends until a UseCaseResult arrives.
 */
package com.syladex.fc.mvp.use_cases

import K2.ErrorStatus
import M2.InitializationCallback
import app.util2.Logger
import U2.UseCaseResult
import kotlinx.coroutines.CoroutineScope
import com.syladex.fc.domain.states.ApiKeysGlobalState
import com.syladex.fc.editing.TranslatorType
import com.syladex.fc.infrastructure.services.translations.TranslatorService
import com.syladex.fc.mvp.base.BaseUseCaseParam
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

public class CheckTranslationApiAvailability(
    private val _translatorService: TranslatorService,
    private val _apiKeysGlobalState: ApiKeysGlobalState,
    private val _log : Logger,
    parentCoroutineScope: CoroutineScope

) : BaseUseCaseParam<TranslatorType, UseCaseResult>(
    parentCoroutineScope = parentCoroutineScope
) {


    override val TAG: String
        get() = "PropagatePurchaseSignal"

    override suspend fun invoke(param: TranslatorType): UseCaseResult {
        return checkAPIKey(param)
    }

    private suspend fun checkAPIKey(translatorType: TranslatorType): UseCaseResult {
        val translator = _translatorService.getTranslator(translatorType)
        if (translator == null) {
            return UseCaseResult.create(ErrorStatus.ERROR, "The requested API is currently unsupported")
        }
        if (translator.isInitialized()) {
            return UseCaseResult.Success(true)
        }
        // Only DEEPL and YANDEX have stored keys. Any other type, or a null stored key, becomes an
        // empty string and so ends in ERR_KEY_NOT_SET below.
        val apiKey = when(translatorType) {
            TranslatorType.DEEPL -> _apiKeysGlobalState.getDeepLApiKey()
            TranslatorType.YANDEX -> _apiKeysGlobalState.getYandexApiKey()
            else -> ""
        } ?: ""
        if (apiKey.isBlank()) {
            return UseCaseResult.create(ErrorStatus.ERR_KEY_NOT_SET)
        }

        // Bridges the callback to the coroutine. The result comes from onInitialization, or from
        // the caught exception if checkApiKey throws before calling back, and the coroutine stays
        // suspended until one of these resumes it.
        return suspendCoroutine { continuation ->
            try {
                translator.checkApiKey(apiKey, object : InitializationCallback {
                    override fun onInitialization(result: UseCaseResult) {
                        continuation.resume(result)
                    }
                })
            }
            catch (e:Exception){
                continuation.resume(UseCaseResult.fromException(ErrorStatus.ERROR, e.message.toString(), e))
            }
        }
    }
}
