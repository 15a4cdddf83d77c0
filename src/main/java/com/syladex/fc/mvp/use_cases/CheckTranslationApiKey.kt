/*
 * Tests an API key supplied by the caller against the translator for the chosen TranslatorType,
 * without reading any stored key. invoke unpacks CheckTranslationApiKeyParams into checkAPIKey,
 * which fails with ERROR when TranslatorService has no translator for the type. It calls
 * checkApiKey even when the translator is already initialized.
 */
package com.syladex.fc.mvp.use_cases

import K2.ErrorStatus
import M2.InitializationCallback
import app.util2.Logger
import U2.UseCaseResult
import kotlinx.coroutines.CoroutineScope
import com.syladex.fc.editing.TranslatorType
import com.syladex.fc.infrastructure.services.translations.TranslatorService
import com.syladex.fc.mvp.base.BaseUseCaseParam
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

public class CheckTranslationApiKey(
    private val _translatorService: TranslatorService,
    private val _log : Logger,
    parentCoroutineScope: CoroutineScope

) : BaseUseCaseParam<CheckTranslationApiKeyParams, UseCaseResult>(
    parentCoroutineScope = parentCoroutineScope
) {

    override val TAG: String
        get() = "PropagatePurchaseSignal"

    override suspend fun invoke(param: CheckTranslationApiKeyParams): UseCaseResult {
        return checkAPIKey(param.apiKey, param.translatorType)
    }

    private suspend fun checkAPIKey(apiKey: String, translatorType: TranslatorType): UseCaseResult {
        val translator = _translatorService.getTranslator(translatorType)
        if (translator == null) {
            return UseCaseResult.create(ErrorStatus.ERROR, "The requested API is currently unsupported")
        }
        // A key made only of whitespace counts as blank. For example, "  " goes straight to
        // ERR_KEY_NOT_SET without reaching the translator.
        if (apiKey.isNotBlank()) {
            // Suspends until checkApiKey reports through its InitializationCallback. An exception
            // thrown synchronously by checkApiKey becomes an ERROR result that carries the
            // exception's message.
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
        else{
            return UseCaseResult.create(ErrorStatus.ERR_KEY_NOT_SET)
        }
    }
}
