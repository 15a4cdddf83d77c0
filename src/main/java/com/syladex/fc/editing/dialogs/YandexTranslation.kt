/*
 * Runs one word translation through the Yandex translator and writes the result back into a pair
 * of word controls. translate stores the source control, checks the usage limit and then API
 * availability; on success translatePartTwo requests the translation on the IO dispatcher and
 * shows the response in a dialog. An accepted dialog result may first trigger reverse lookups that
 * attach IPA transcriptions to one or two translated words. The result is then parsed into both
 * controls. _srcControls and inProgress are shared state across these asynchronous steps, and
 * onFinish resets them on every path that ends a translation.
 */
package com.syladex.fc.editing.dialogs

import androidx.lifecycle.lifecycleScope

import I2.TranslationResponse
import I2.WordTranslation

import M2.TranslationCallback

import K2.MessageType

import app.util2.Logger
import app.util2.Logger as Logs
import U2.MapUtils
import U2.Outcome
import U2.TranslationError

import com.syladex.fc.counters.TimersCounterType
import com.syladex.fc.counters.TranslationUsingTimesCounter
import com.syladex.fc.dialogs.interfaces.IProgressDialog
import com.syladex.fc.dialogs.translation.OnShowListener
import com.syladex.fc.dialogs.translation.OnTranslationResultListener
import com.syladex.fc.dialogs.translation.TranslationDialogResult
import com.syladex.fc.dialogs.translation.YandexTranslationDialog
import com.syladex.fc.editing.TranslatorInfo
import com.syladex.fc.editing.TranslatorType
import com.syladex.fc.editing.WordControl
import com.syladex.fc.helpers.FirebaseEventsHelper
import com.syladex.fc.helpers.InfoDialogHelper
import com.syladex.fc.infrastructure.services.translations.TranslatorService
import com.syladex.fc.main.ISupportLanguageOperationActivity
import com.syladex.fc.mvp.use_cases.CheckTranslationApiAvailability
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.presentation.interfaces.ISpeakable

import O2.YandexApiTranslator

import z2.LanguagePairFactory
import z2.LanguageType

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * _actionListener is optional and is only told when a translation run ends, through onFinish.
 */
class YandexTranslation(
    activityWrapper: ISupportLanguageOperationActivity,
    private val _preference: PreferenceParams,
    private val _translationService: TranslatorService,
    private val _checkTranslationApiAvailability: CheckTranslationApiAvailability,
    private val _purchaseRunnable: Runnable,
    private val _translationUsingTimersCounter: TranslationUsingTimesCounter,
    private val _progressDialog: IProgressDialog,
    private val _log: Logger,
    private val _actionListener: TranslationActionListener? = null,
) :
    BaseTranslation(activityWrapper) {

    /**
     * Used by checkApiKey to hand back its check: Success(true) when the Yandex API is available,
     * otherwise the failure outcome from the availability check.
     */
    interface Listener {
        fun onResult(result: Outcome<Boolean>)
    }

    /**
     * Holds the control being translated from the call to translate until onFinish clears it; the
     * dialog callback reads it with a safe call, so a result that arrives after clearing changes
     * nothing.
     */
    private var _srcControls: WordControl? = null
    /**
     * Used only to ask whether a language pair is supported; actual requests go through
     * getAuthorizedTranslator.
     */
    private val _translator: TranslatorInfo =
        TranslatorInfo(YandexApiTranslator(_activityWrapper.activity), TranslatorType.YANDEX)

    /**
     * Runs the availability check in the activity's lifecycleScope, so the listener is called on
     * the main thread, and shows the translation error dialog before it passes a failure on.
     */
    private fun checkApiKey(listener: Listener) {
        _activityWrapper.activity.lifecycleScope.launch {
            when (val result = _checkTranslationApiAvailability.execute(TranslatorType.YANDEX)) {
                is Outcome.Success -> listener.onResult(Outcome.Success(true))
                is Outcome.Failure -> {
                    InfoDialogHelper.showTranslationErrorDialog(
                        _activityWrapper.activity,
                        TranslatorType.YANDEX,
                        result.error
                    )
                    listener.onResult(result)
                }
            }
        }
    }

    /**
     * Returns the words to fetch transcriptions for only when the target language is not the
     * user's native language, the result has exactly one key, and that entry holds one or two
     * words. For example, one key with three words gives null. The returned items are the result's
     * own objects, so setting ipa on them changes the result.
     */
    private fun findWordTranslationForIPATranscriptionSearching(
        srcLang: LanguageType,
        dstLang: LanguageType,
        result: TranslationDialogResult
    ): List<WordTranslation>? {
        val p = _preference.nativeLanguage
        if (p != dstLang
            && (1..1).contains(result.translations.keys.size)
        ) {
            val key = result.translations.keys.firstOrNull()
            val struct = if (key != null) result.translations[key] else null
            if (struct != null
                && (1..2).contains(struct.words.size)
            ) {
                val list = struct.words.take(2)
                if (list.isNotEmpty()) {
                    return list
                }
            }
        }
        return null
    }

    /**
     * Fetches the translator from the service on every call; the !! throws if the service has none
     * for YANDEX.
     */
    private fun getAuthorizedTranslator(): TranslatorInfo =
        TranslatorInfo(_translationService.getTranslator(TranslatorType.YANDEX)!!, TranslatorType.YANDEX)

    // The transcription of a translated word is looked up in the reverse direction (dstLang -> srcLang).
    private suspend fun getIPATranscription(word: String, srcLang: LanguageType, dstLang: LanguageType): String? =
        suspendCoroutine { continuation ->
            try {
                // Resumes with the transcription of the first response word whose text matches the
                // queried word ignoring case, or null when nothing matches or the request fails.
                val translationListener =
                    object : TranslationCallback {
                        override fun onTranslation(result: Outcome<TranslationResponse>) {
                            when (result) {
                                is Outcome.Success -> result.value.words.firstOrNull { item ->
                                    item.text.lowercase() == word.lowercase()
                                }.let { w ->
                                    continuation.resume(w?.transcription)
                                }

                                is Outcome.Failure -> continuation.resume(null)
                            }
                        }
                    }
                // The request runs on the IO dispatcher while the coroutine stays suspended until
                // the callback resumes it.
                _activityWrapper.activity.lifecycleScope.launch(Dispatchers.IO) {
                    getAuthorizedTranslator().mTranslator.requestTranslation(
                        word,
                        dstLang,
                        srcLang,
                        translationListener,
                        5000L
                    )
                }
            } catch (e: Exception) {
                // If setting up the request throws, the lookup logs the error and yields null, so
                // the caller goes on without a transcription.
                Logs.getInstance().error("getIPATranscription word=${word}, srcLang=${srcLang}, dstLang=${dstLang}", e)
                continuation.resume(null)
            }
        }

    /**
     * Delegates to the Yandex translator instance held in _translator.
     */
    override fun isTranslationSupported(firstLanguageType: LanguageType, secondLanguageType: LanguageType): Boolean =
        _translator.isTranslationSupported(firstLanguageType, secondLanguageType)

    /**
     * Called on every path that ends a translation, after success, cancel, error or an unsupported
     * pair, so the progress dialog closes and inProgress is cleared.
     */
    private fun onFinish() {
        _srcControls = null
        inProgress.set(false)
        _progressDialog.dismiss()
        _actionListener?.onFinish()
    }

    /**
     * Expects _srcControls and its paired control to be set. A null control or an unrecognised
     * language id throws here and ends in the catch below, which shows an error and finishes.
     */
    private fun translatePartTwo() {
        try {
            val word = _srcControls!!.word
            val dst = _srcControls!!.pairedWordControl
            val srcLanguageItem = _srcControls!!.language
            val dstLanguageItem = dst!!.language
            val lang1 = LanguageType.of(srcLanguageItem.id)
            val lang2 = LanguageType.of(dstLanguageItem.id)

            // The pair is built from the language items and passed to the dialog with !!.
            val pair = LanguagePairFactory.instance().create(srcLanguageItem, dstLanguageItem)
            // An unsupported pair ends the run at once, without any message.
            if (_translator.isTranslationSupported(lang1, lang2)) {
                val listener: TranslationCallback =
                    object : TranslationCallback {
                        override fun onTranslation(result: Outcome<TranslationResponse>) {
                            when (result) {
                                is Outcome.Success<TranslationResponse> -> {
                                    // Success opens the result dialog; the progress dialog stays
                                    // visible until the dialog reports it has been shown.
                                    YandexTranslationDialog.Builder(
                                        _activityWrapper,
                                        _activityWrapper.activity as ISpeakable,
                                        result.value,
                                        pair!!
                                    )
                                        .setOnShowListener(object : OnShowListener {
                                            override fun onShowed() {
                                                _progressDialog.dismiss()
                                            }
                                        })
                                        .setOnResultListener(object : OnTranslationResultListener {
                                            override fun onResult(result: TranslationDialogResult) {
                                                // Only an OK result with at least one translation is
                                                // applied; a cancel or an empty map just finishes.
                                                if (result.result == DialogResultType.OK
                                                    && !MapUtils.isEmpty(result.translations)
                                                ) {
                                                    // The usage counter is increased only when a result
                                                    // is actually applied, not when the dialog is
                                                    // dismissed.
                                                    _srcControls?.let { src ->
                                                        _translationUsingTimersCounter.increaseTimesForTranslation(
                                                            TimersCounterType.YANDEX_DICTIONARY
                                                        )
                                                        val dstControls = src.wordItem.getPairedWordControls(src)
                                                        val srcFlag = src.isNativeFieldHided()
                                                        val dstFlag = dstControls.isNativeFieldHided()
                                                        // True only when the paired control hides its native
                                                        // field and the source control does not. For
                                                        // example, src=false and dst=true gives true, while
                                                        // both true gives false.
                                                        val rightColumnIsNative = (dstFlag && !srcFlag)
                                                        // Writes the result into both controls and then
                                                        // calls onFinish, so state is reset only after both
                                                        // parses.
                                                        val runnable = Runnable {
                                                            src.parseTranslationResultAsSrcLanguage(
                                                                result,
                                                                rightColumnIsNative
                                                            )
                                                            dstControls!!.parseTranslationResultAsDestLanguage(result)
                                                            onFinish()
                                                        }
                                                        // Transcription lookup happens only when
                                                        // findWordTranslationForIPATranscriptionSearching
                                                        // picks one or two words; otherwise the result is
                                                        // applied at once.
                                                        if (findWordTranslationForIPATranscriptionSearching(
                                                                lang1!!,
                                                                lang2!!,
                                                                result
                                                            ) != null
                                                        ) {
                                                            // The progress dialog is shown again during the
                                                            // lookups. The lookups run on IO, and the runnable
                                                            // runs afterwards back on the lifecycleScope's main
                                                            // dispatcher, so the parsed result already carries
                                                            // the ipa values.
                                                            _activityWrapper.activity.lifecycleScope.launch {
                                                                _progressDialog.show()
                                                                withContext(Dispatchers.IO) {
                                                                    tryToGetIPATranscription(lang1!!, lang2!!, result)
                                                                }
                                                                runnable.run()
                                                            }
                                                        } else {
                                                            runnable.run()
                                                        }
                                                    }
                                                } else {
                                                    onFinish()
                                                }
                                            }
                                        })
                                        .show()
                                }

                                is Outcome.Failure -> {
                                    // A failed request shows the error together with the word that
                                    // was being translated.
                                    InfoDialogHelper.showTranslationErrorDialog(
                                        _activityWrapper.activity,
                                        TranslatorType.YANDEX,
                                        result.error,
                                        word!!
                                    )
                                    onFinish()
                                }
                            }
                        }
                    }
                // The progress dialog is shown before the request is launched. It is dismissed
                // either when the result dialog appears or in onFinish.
                _progressDialog.show()
                // The request runs on the IO dispatcher, and the callback above handles both
                // outcomes.
                _activityWrapper.activity.lifecycleScope.launch(Dispatchers.IO) {
                    getAuthorizedTranslator().mTranslator.requestTranslation(word!!, lang1!!, lang2!!, listener, 5000L)
                }
            } else {
                onFinish()
            }
        } catch (e: Exception) {
            // Any exception thrown while preparing the request is logged and shown as a generic
            // ERROR message.
            val errorMessage = "cannot translate: ${e.message}"
            _log.error(errorMessage)
            InfoDialogHelper.showTranslationErrorDialog(
                _activityWrapper.activity,
                TranslatorType.YANDEX,
                TranslationError(MessageType.ERROR, errorMessage)
            )
            onFinish()
        }
    }

    /**
     * Looks words up one after another: each getIPATranscription call suspends until its callback
     * resumes. A word whose lookup fails gets ipa set to null.
     */
    private suspend fun tryToGetIPATranscription(
        srcLang: LanguageType,
        dstLang: LanguageType,
        result: TranslationDialogResult
    ) {
        findWordTranslationForIPATranscriptionSearching(srcLang, dstLang, result)?.let { flatWords ->
            flatWords.forEach { item ->
                item.ipa = getIPATranscription(item.word, srcLang, dstLang)
            }
        }
    }

    /**
     * Stores the source control before any check, because translatePartTwo reads it later from the
     * availability callback.
     */
    override fun translate(srcControls: WordControl) {
        _srcControls = srcControls
        try {
            // When the limit is reached, no request is made; the limit dialog is shown and offers
            // the purchase runnable instead.
            if (_translationUsingTimersCounter.canGetTranslation(TimersCounterType.YANDEX_DICTIONARY)) {
                FirebaseEventsHelper.selectContent(application, FirebaseEventsHelper.Event.GET_TRANSLATION_YANDEX)

                // The availability check is asynchronous, so translate returns before
                // translatePartTwo runs.
                checkApiKey(object : Listener {
                    override fun onResult(result: Outcome<Boolean>) {
                        when (result) {
                            is Outcome.Success -> {
                                // inProgress is set only after the API check succeeds; a failed
                                // check leaves it false.
                                inProgress.set(true)
                                translatePartTwo()
                            }

                            is Outcome.Failure -> inProgress.set(false)
                        }
                    }
                })
            } else {
                InfoDialogHelper.showDialogForReachingLimits(
                    _activityWrapper.activity,
                    TimersCounterType.YANDEX_DICTIONARY,
                    _purchaseRunnable
                )
            }
        } catch (e: Exception) {
            // Errors thrown while starting the flow get the same log, error dialog and onFinish
            // handling as in translatePartTwo.
            val errorMessage = "cannot translate: ${e.message}"
            _log.error(errorMessage)
            InfoDialogHelper.showTranslationErrorDialog(
                _activityWrapper.activity,
                TranslatorType.YANDEX,
                TranslationError(MessageType.ERROR, errorMessage)
            )
            onFinish()
        }
    }
}
