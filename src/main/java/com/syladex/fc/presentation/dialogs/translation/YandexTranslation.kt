/*
 * Runs a dictionary lookup for a word control through the Yandex translator. translate checks a
 * usage limit and API availability, then translatePartTwo resolves the source and paired
 * languages, shows a progress dialog and starts the lookup on the IO dispatcher. A successful
 * lookup opens a result dialog whose listener gets this instance, while a failure shows an error
 * dialog and calls onFinish. The source control is kept in _srcControls from translate until
 * onFinish clears it, and inProgress marks a running operation. The transcription helpers look up
 * selected translated words in the reverse direction and write the transcription back into the
 * dialog result.
 */
package com.syladex.fc.presentation.dialogs.translation

import androidx.lifecycle.lifecycleScope
import com.syladex.fc.domain.use_cases.CheckTranslationApiAvailability
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.infrastructure.services.translations.TranslatorService
import com.syladex.fc.presentation.controls.WordControl
import com.syladex.fc.presentation.core.helpers.InfoDialogHelper
import com.syladex.fc.presentation.core.interfaces.ISupportLanguageOperationActivity
import com.syladex.fc.presentation.enums.TranslatorType
import com.syladex.fc.presentation.interfaces.IProgressDialog
import com.syladex.fc.presentation.interfaces.ISpeakable
import com.syladex.fc.presentation.value_objects.TranslatorInfo
import com.syladex.fc.services.counters.TranslationUsingTimesCounter
import com.syladex.fc.services.counters.enums.TimersCounterType
import app.util2.CodedError
import app.util2.FailureResult
import app.util2.Logger
import app.util2.Result
import app.util2.Success
import translation.LookupResponse
import translation.WordTranslation
import com.syladex.fc.domain.enums.ErrorCode
import com.syladex.core.languages.LanguageType as Language
import app.grammar.LanguagePair2 as LanguagePair
import listeners.TranslationListener
import app.network.YandexDictionary
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class YandexTranslation(
    activityWrapper: ISupportLanguageOperationActivity,
    private val _preference: PreferenceParams,
    private val _translationService: TranslatorService,
    private val _checkTranslationApiAvailability: CheckTranslationApiAvailability,
    private val _purchaseRunnable: Runnable,
    internal val _translationUsingTimersCounter: TranslationUsingTimesCounter,
    internal val _progressDialog: IProgressDialog,
    private val _log: Logger,
    private val _actionListener: TranslationActionListener? = null
): BaseTranslation(activityWrapper) {
    /**
     * Set by translate and read by translatePartTwo and YandexTranslationResultListener; it is
     * null again after onFinish, so the !! reads in translatePartTwo depend on translate having
     * run first.
     */
    internal var _srcControls: WordControl? = null
    /**
     * Used here only to answer isTranslationSupported; lookups go through getAuthorizedTranslator
     * instead.
     */
    private var _translator: TranslatorInfo = TranslatorInfo(YandexDictionary(_activityWrapper.getActivity()), TranslatorType.YANDEX)

    /**
     * Lets checkApiKey report either Success(true) or the failed result once the asynchronous
     * check completes.
     */
    interface Listener {
        fun onResult(result: Result)
    }

    /**
     * The check runs in the activity's lifecycle scope, so the listener is called later, not
     * before this method returns; on failure the error dialog is shown before the result is
     * forwarded.
     */
    private fun checkApiKey(listener: Listener) {
        _activityWrapper.getActivity().lifecycleScope.launch {
            when(val result = _checkTranslationApiAvailability.execute(TranslatorType.YANDEX)) {
                is Success -> listener.onResult(Success(true))
                is FailureResult -> {
                    InfoDialogHelper.showTranslationErrorDialog(_activityWrapper.getActivity(), TranslatorType.YANDEX, result.error as CodedError)
                    listener.onResult(result)
                }
            }
        }
    }

    /**
     * Returns up to two words only when dstLang is not the native-language preference, the result
     * has exactly one key, and that key's entry holds one or two words; otherwise null. Example:
     * one key with two words returns both, while one key with three words, or two keys, gives
     * null.
     */
    internal fun findWordTranslationForIPATranscriptionSearching(srcLang: Language, dstLang: Language, result: TranslationDialogResult): List<WordTranslation>? {
        if (_preference.nativeLanguage != dstLang) {
            if (result.translations.keys.size in 1..1) {
                val pos = result.translations.keys.firstOrNull()
                if (pos != null) {
                    val struct = result.translations[pos]
                    if (struct != null && struct.words.size in 1..2) {
                        val words = struct.words.take(2)
                        if (words.isNotEmpty()) {
                            return words
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Any exception here, including from the !! reads when no control or paired control is set, is
     * logged, shown in an error dialog and ends with onFinish.
     */
    private fun translatePartTwo() {
        try {
            val word = _srcControls!!.getWord()
            val pairedWordControl = _srcControls!!.getPairedWordControl()
            val language = _srcControls!!.language
            val language1 = pairedWordControl!!.language
            // Both controls' languages must be LanguageType values for these casts; the ids are
            // passed through fromId to get the types given to the translator.
            val srcLanguageType = Language.fromId((language as Language).id)
            val dstLanguageType = Language.fromId((language1 as Language).id)

            // The pair handed to the result dialog keeps the source language at index 0 and the
            // destination at index 1.
            val translationLanguagePair = LanguagePair()
            translationLanguagePair.languages[0] = language
            translationLanguagePair.languages[1] = language1

            if (_translator.isTranslationSupported(srcLanguageType, dstLanguageType)) {

                // On success the progress dialog stays visible until the result dialog is shown,
                // and YandexTranslationResultListener takes over the rest of the flow. On failure
                // the error dialog names the word and onFinish ends the operation.
                val listener = object : TranslationListener {
                    override fun onTranslation(result: Result) {
                        when (result) {
                            is Success -> {
                                YandexTranslationDialog.Builder(_activityWrapper, _activityWrapper.getActivity() as ISpeakable, result.value as LookupResponse, translationLanguagePair)
                                    .setOnShowListener(object : OnShowListener {
                                        override fun onShowed() {
                                            _progressDialog.dismiss()
                                        }
                                    })
                                    .setOnResultListener(YandexTranslationResultListener(this@YandexTranslation, srcLanguageType, dstLanguageType))
                                    .show()
                            }
                            is FailureResult -> {
                                InfoDialogHelper.showTranslationErrorDialog(_activityWrapper.getActivity(), TranslatorType.YANDEX, result.error as CodedError, word!!)
                                onFinish()
                            }
                        }
                    }
                }
                // Shown before the background lookup starts; it is dismissed either when the
                // result dialog appears or in onFinish.
                _progressDialog.show()
                // The lookup runs on Dispatchers.IO within the activity's lifecycle scope, so it
                // is cancelled together with that scope.
                _activityWrapper.getActivity().lifecycleScope.launch(Dispatchers.IO) {
                    val translator = getAuthorizedTranslator()
                    translator.mTranslator.translate(word!!, srcLanguageType!!, dstLanguageType!!, listener)
                }
            } else {
                // An unsupported language pair ends the operation without showing any dialog.
                onFinish()
            }
        } catch (e: Exception) {
            val message = "cannot translate: ${e.message}"
            _log.error(message)
            InfoDialogHelper.showTranslationErrorDialog(_activityWrapper.getActivity(), TranslatorType.YANDEX, CodedError(ErrorCode.ERROR, message))
            onFinish()
        }
    }

    /**
     * Builds a new TranslatorInfo on every call around the translator the service returns for
     * YANDEX; the !! throws if the service returns null.
     */
    private fun getAuthorizedTranslator(): TranslatorInfo {
        return TranslatorInfo(_translationService.getTranslator(TranslatorType.YANDEX)!!, TranslatorType.YANDEX)
    }

    /**
     * Suspends until the listener resumes the continuation once. It resumes with the transcription
     * of the first entry whose word matches case-insensitively, or with null when nothing matches,
     * the lookup fails or starting it throws.
     */
    private suspend fun getIPATranscription(word: String, srcLang: Language, dstLang: Language): String? {
        return suspendCoroutine { cont: Continuation<String?> ->
            try {
                val translationListener = object : TranslationListener {
                    override fun onTranslation(result: Result) {
                        when (result) {
                            is Success -> {
                                val lookupResponse = result.value as LookupResponse
                                @Suppress("LoopToCallChain")
                                for (wordTranslation in lookupResponse.translations) {
                                    // Both sides are lowercased, so "Run" matches an entry "run".
                                    if (wordTranslation.word.lowercase() == word.lowercase()) {
                                        cont.resume(wordTranslation.transcription)
                                        // Returning here leaves onTranslation before the null
                                        // resume below, so the continuation is not resumed a
                                        // second time.
                                        return
                                    }
                                }
                                cont.resume(null)
                            }
                            is FailureResult -> cont.resume(null)
                        }
                    }
                }
                // The translated word is looked up in the reverse direction to read its transcription
                _activityWrapper.getActivity().lifecycleScope.launch(Dispatchers.IO) {
                    val translator = getAuthorizedTranslator()
                    translator.mTranslator.translate(word, dstLang, srcLang, translationListener)
                }
            } catch (ex: Exception) {
                Logger.getInstance().error("getIPATranscription word=$word, srcLang=$srcLang, dstLang=$dstLang", ex)
                cont.resume(null)
            }
        }
    }

    /**
     * Fetches transcriptions one reverse lookup at a time, so two qualifying words mean two
     * sequential lookups. A lookup that yields null overwrites any existing transcription with
     * null, and nothing changes when no word qualifies.
     */
    internal suspend fun tryToGetIPATranscription(srcLang: Language, dstLang: Language, result: TranslationDialogResult) {
        val words = findWordTranslationForIPATranscriptionSearching(srcLang, dstLang, result) ?: return
        for (i in words.indices) {
            val word = words[i]
            word.transcription = getIPATranscription(word.word, srcLang, dstLang)
        }
    }

    /**
     * Resets the shared state so that a new translate can start, and notifies the optional action
     * listener. Every path that ends an operation in both files calls it.
     */
    internal fun onFinish() {
        _srcControls = null
        inProgress.set(false)
        _progressDialog.dismiss()
        _actionListener?.onFinish()
    }

    /**
     * Answered by the YandexDictionary-based translator, not by the service's authorized one.
     */
    override fun isTranslationSupported(firstLanguageType: Language, secondLanguageType: Language): Boolean {
        return _translator.isTranslationSupported(firstLanguageType, secondLanguageType)
    }

    /**
     * The control is stored before any check. When the usage limit is reached, only the limit
     * dialog with the purchase action is shown: _srcControls stays set and inProgress is not
     * changed. inProgress becomes true only after the API check succeeds.
     */
    override fun translate(srcControls: WordControl) {
        this._srcControls = srcControls
        try {
            if (_translationUsingTimersCounter.canGetTranslation(TimersCounterType.YANDEX_DICTIONARY)) {
                checkApiKey(object : Listener {
                    override fun onResult(result: Result) {
                        when (result) {
                            is Success -> {
                                inProgress.set(true)
                                translatePartTwo()
                            }
                            is FailureResult -> inProgress.set(false)
                        }
                    }
                })
            } else {
                InfoDialogHelper.showDialogForReachingLimits(_activityWrapper.getActivity(), TimersCounterType.YANDEX_DICTIONARY, _purchaseRunnable)
            }
        } catch (e: Exception) {
            val message = "cannot translate: ${e.message}"
            _log.error(message)
            InfoDialogHelper.showTranslationErrorDialog(_activityWrapper.getActivity(), TranslatorType.YANDEX, CodedError(ErrorCode.ERROR, message))
            onFinish()
        }
    }
}
