/*
 * Checks a translation API key for a chosen translator type and reports the service's character
 * usage. The translator is looked up first, and an unsupported type returns a failure straight
 * away. A non-blank key is passed to the translator's callback-based initialize, which is turned
 * into a suspend call with suspendCancellableCoroutine. After a successful start, the usage is
 * fetched in the use case's scope. A blank key skips initialization and queries usage with
 * whatever setup the translator already has.
 */
package com.syladex.fc.domain.use_cases

import com.syladex.fc.app.base.BaseUseCaseParam
import com.syladex.fc.domain.enums.TranslationServiceInfo
import com.syladex.fc.infrastructure.services.translations.TranslatorService
import com.syladex.fc.presentation.enums.TranslatorType
import app.util2.CodedError
import app.util2.FailureResult
import app.util2.Logger
import app.util2.Result
import app.util2.Success
import com.syladex.fc.domain.enums.ErrorCode
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import listeners.InitListener
import com.syladex.fc.domain.states.CharacterUsage

class CheckTranslationApiKey(
    private val _translatorService: TranslatorService,
    private val _log: Logger,
    parentCoroutineScope: CoroutineScope
) :
    BaseUseCaseParam<CheckTranslationApiKeyParams, Result>(parentCoroutineScope) {

    override val TAG: String
        get() = "CheckTranslationApiKey"

    override suspend fun invoke(param: CheckTranslationApiKeyParams): Result {
        return checkAPIKey(param.apiKey, param.translatorType)
    }

    private suspend fun checkAPIKey(apiKey: String, translatorType: TranslatorType): Result {
        val translator = _translatorService.getTranslator(translatorType)
            ?: return FailureResult(CodedError(ErrorCode.ERROR, "The requested API is currently unsupported", null))
        // A key that is empty or only whitespace skips this branch and falls through to the direct
        // usage query below.
        if (!apiKey.isBlank()) {
            // initialize the translator with the given key, then validate it
            return suspendCancellableCoroutine<Result> { continuation ->
                try {
                    translator.initialize(apiKey, object : InitListener {
                        override fun onInitialization(result: Result) {
                            // onInitialization is not a suspend function, so the usage query runs
                            // in a launched coroutine, and the continuation is resumed from there.
                            scope.launch {
                                // An init failure is passed on as it is. A usage failure after a
                                // successful init is still reported as Success, with a default
                                // TranslationServiceInfo.
                                val result2 = when (result) {
                                    is Success -> when (val validation = translator.getCharacterUsage()) {
                                        is Success -> Success(TranslationServiceInfo(validation.value as CharacterUsage))
                                        is FailureResult -> Success(TranslationServiceInfo())
                                    }
                                    is FailureResult -> result
                                }
                                // The resume is skipped when the waiting caller was cancelled or
                                // was already resumed, for example by the catch branch below.
                                if (continuation.isActive) {
                                    continuation.resume(result2)
                                }
                            }
                        }
                    })
                } catch (e: Exception) {
                    // Covers initialize throwing before it calls back. A null exception message
                    // becomes the text "null".
                    continuation.resume(FailureResult(CodedError(ErrorCode.ERROR, e.message.toString(), e)))
                }
            }
        }
        // As in the branch above, a usage failure is turned into Success with a default
        // TranslationServiceInfo. This path fails only for an unsupported type.
        return when (val result = translator.getCharacterUsage()) {
            is Success -> Success(TranslationServiceInfo(result.value as CharacterUsage))
            is FailureResult -> Success(TranslationServiceInfo())
        }
    }

}
