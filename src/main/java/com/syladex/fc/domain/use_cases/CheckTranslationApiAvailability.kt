/*
 * Checks whether the translation API for a TranslatorType can be used and returns either
 * TranslationServiceInfo wrapped in Success or a FailureResult. A translator that is already
 * initialized is asked for its character usage directly. Otherwise the stored key is read from
 * ApiKeysGlobalState, and if one is present the translator is initialized with it while the
 * coroutine suspends until the InitListener callback delivers a result. A failing usage query does
 * not fail the check: it yields Success with an empty TranslationServiceInfo.
 */
package com.syladex.fc.domain.use_cases

import app.util2.CodedError
import app.util2.FailureResult
import app.util2.Logger
import app.util2.Result
import app.util2.Success
import com.syladex.fc.domain.enums.ErrorCode
import com.syladex.fc.app.base.BaseUseCaseParam
import com.syladex.fc.domain.enums.TranslationServiceInfo
import com.syladex.fc.domain.states.ApiKeysGlobalState
import com.syladex.fc.infrastructure.services.translations.TranslatorService
import com.syladex.fc.presentation.enums.TranslatorType
import listeners.InitListener
import com.syladex.fc.domain.states.CharacterUsage
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class CheckTranslationApiAvailability internal constructor(
    private val _translatorService: TranslatorService,
    private val _apiKeysGlobalState: ApiKeysGlobalState,
    private val _log: Logger,
    parentCoroutineScope: CoroutineScope
) : BaseUseCaseParam<TranslatorType, Result>(parentCoroutineScope) {

    override val TAG = "CheckTranslationApiAvailability"

    override suspend fun invoke(param: TranslatorType): Result {
        return checkAPIKey(param)
    }

    private suspend fun checkAPIKey(translatorType: TranslatorType) : Result {
        // A type with no translator in the service fails here, before any key lookup.
        val translator = _translatorService.getTranslator(translatorType) ?: return FailureResult(
            CodedError(
                ErrorCode.ERROR, "The requested API is currently unsupported", null))

        return if (translator.isInitialized()) {
            when (val usage = translator.getCharacterUsage()) {
                is Success -> {
                    val serviceInfo = TranslationServiceInfo(usage.value as CharacterUsage)
                    Success(serviceInfo)
                }
                is FailureResult -> {
                    val serviceInfo = TranslationServiceInfo()
                    Success(serviceInfo)
                }
            }
        } else {
            // Only DEEPL and YANDEX have keys. Any other type, a null key, or a blank key ends in
            // ERR_KEY_NOT_SET.
            val token = when(translatorType) {
                TranslatorType.DEEPL -> _apiKeysGlobalState.getDeepLApiKey()
                TranslatorType.YANDEX -> _apiKeysGlobalState.getYandexApiKey()
                else -> ""
            } ?: ""

            if (token.isBlank()) {
                FailureResult(CodedError(ErrorCode.ERR_KEY_NOT_SET, null, null))
            } else {
                // Waits until the translator reports the end of its initialization
                suspendCancellableCoroutine<Result> { continuation ->
                    try {
                        // Exceptions thrown directly by initialize are caught below and resume
                        // with an ERROR failure. Outcomes after it returns arrive only through the
                        // listener.
                        translator.initialize(
                            token,
                            object : InitListener {
                                override fun onInitialization(result: Result) {
                                    // getCharacterUsage is suspending, so the plain callback
                                    // launches a coroutine on this use case's scope to call it.
                                    scope.launch {
                                        // A failed initialization is passed through unchanged. A
                                        // success is turned into service info the same way as for
                                        // a translator that was already initialized.
                                        val serviceResult = when (result) {
                                            is Success -> {
                                                when (val usage = translator.getCharacterUsage()) {
                                                    is Success -> {
                                                        val serviceInfo = TranslationServiceInfo(usage.value as CharacterUsage)
                                                        Success(serviceInfo)
                                                    }
                                                    is FailureResult -> {
                                                        val serviceInfo = TranslationServiceInfo()
                                                        Success(serviceInfo)
                                                    }
                                                }
                                            }
                                            is FailureResult -> result
                                        }

                                        // Skips the resume once the waiting coroutine is no longer
                                        // active, for example after it was cancelled.
                                        if (continuation.isActive) {
                                            continuation.resume(serviceResult)
                                        }
                                    }
                                }
                            }
                        )
                    } catch (e: Exception) {
                        // When the exception has no message, the text becomes the string "null".
                        continuation.resume(
                            FailureResult(CodedError(ErrorCode.ERROR, e.message.toString(), e)))
                    }
                }
            }
        }
    }

}
