/*
 * Runs a Multitran word lookup for a word control and its paired control, limited by a usage
 * counter. translate checks the limit, shows the progress dialog and starts the lookup. On
 * success, showMultiTranDialog opens a selection dialog, and a confirmed, non-empty pick increases
 * the counter and is parsed into both controls. For a Russian-to-English pick of one or two words,
 * when the native language is not English, each English word is first looked up in reverse to fill
 * in its transcription. The result, error and exception paths end in onFinish, which clears
 * inProgress, dismisses the progress dialog and notifies the optional listener.
 */
package com.syladex.fc.presentation.dialogs.translation

import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.syladex.core.languages.LanguageType
import app.grammar.LanguagePair2

import app.util2.CodedError
import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Logger
import app.util2.Result
import app.util2.Success
import app.util2.isEmptyMap

import com.syladex.fc.domain.enums.ErrorCode

import com.syladex.fc.R
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.presentation.controls.WordControl
import com.syladex.fc.presentation.core.helpers.InfoDialogHelper
import com.syladex.fc.presentation.core.interfaces.ISupportLanguageOperationActivity
import com.syladex.fc.presentation.dialogs.popup.SyladexToast
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.enums.SeverityType
import com.syladex.fc.presentation.enums.TranslatorType
import com.syladex.fc.presentation.interfaces.IProgressDialog
import com.syladex.fc.presentation.interfaces.ISpeakable
import com.syladex.fc.presentation.value_objects.TranslatorInfo
import com.syladex.fc.services.counters.TranslationUsingTimesCounter
import com.syladex.fc.services.counters.enums.TimersCounterType

import listeners.TranslationListener

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import multitran.MultitranTranslator

import translation.LookupResponse
import translation.WordTranslation

class MultitranTranslation(
    activityWrapper: ISupportLanguageOperationActivity,
    preference: PreferenceParams,
    purchaseRunnable: Runnable,
    translationUsingTimersCounter: TranslationUsingTimesCounter,
    progressDialog: IProgressDialog,
    actionListener: TranslationActionListener? = null
): BaseTranslation(activityWrapper) {

    private val _preference = preference
    private val _purchaseRunnable = purchaseRunnable
    private val _translationUsingTimersCounter = translationUsingTimersCounter
    private val _progressDialog = progressDialog
    private val _actionListener = actionListener

    /**
     * One translator, tagged MULTITRAN, serves both the support checks and the lookups, including
     * the reverse transcription lookups.
     */
    private val _translator = TranslatorInfo(
        MultitranTranslator(_activityWrapper.activity),
        TranslatorType.MULTITRAN
    )

    /**
     * Picks the words that need a transcription. It returns a list only when the native language
     * is not English, the direction is RUS to ENG, the result holds exactly one key, and that key
     * has one or two words. For example, one key with words [a, b] returns [a, b]. Three words,
     * two keys or an ENG to RUS direction all return null.
     */
    private fun findWordTranslationForIPATranscriptionSearching(srcLang: LanguageType, dstLang: LanguageType, result: TranslationDialogResult): List<WordTranslation>? {

        if (_preference.nativeLanguage != LanguageType.ENG && srcLang == LanguageType.RUS && dstLang == LanguageType.ENG && result.translations.keys.count() in 1..1) {
            result.translations.keys.firstOrNull()?.let { key ->
                result.translations[key]?.let { data ->
                    if (data.words.count() in 1..2) {
                        val sublist = data.words.take(2)
                        if (sublist.isNotEmpty()) {
                            return sublist
                        }
                    }
                }
            }
        }

        return null
    }

    /**
     * Suspends until the listener resumes. Source and destination are passed swapped, so the
     * English word is looked up as the source. The result is the transcription of the first entry
     * whose word matches case-insensitively ("Run" matches "run"). No match, a failure or an
     * exception thrown while starting the lookup all resume with null.
     */
    private suspend fun getIPATranscription(word: String, srcLang: LanguageType, dstLang: LanguageType): String? = suspendCoroutine { cont ->
        try {
            val translationListener = object : TranslationListener {
                override fun onTranslation(result: Result) {
                    when (result) {
                        is Success -> {
                            (result.value as LookupResponse).translations.firstOrNull { it.word.lowercase() == word.lowercase() }?.let { translationData ->
                                cont.resume(translationData.transcription)
                            } ?: cont.resume(null)
                        }
                        is FailureResult -> cont.resume(null)
                    }
                }
            }
            _translator.mTranslator?.translate(word, dstLang, srcLang, translationListener)
        } catch (e: Exception) {
            Logger.getInstance().error("getIPATranscription word = $word, srcLang = $srcLang, dstLang = $dstLang", e)
            cont.resume(null)
        }
    }

    /**
     * Ends a translation: clears the in-progress flag, hides the progress dialog, then tells the
     * optional listener.
     */
    private fun onFinish() {
        inProgress.set(false)
        _progressDialog.dismiss()
        _actionListener?.onFinish()
    }

    override fun isTranslationSupported(firstLanguageType: LanguageType, secondLanguageType: LanguageType): Boolean {
        return _translator.isTranslationSupported(firstLanguageType, secondLanguageType)
    }

    private fun showDialogCanFindTranslation(word: String) {
        SyladexToast.makeText(_activityWrapper.activity, _localizer.getString(R.string.toast_message_can_not_find_translation, word), Toast.LENGTH_SHORT, SeverityType.WARNING).show()
    }

    private fun showDialogNoInternetConnection() {
        SyladexToast.makeText(_activityWrapper.activity, _localizer.getString(R.string.toast_message_can_not_get_translation), Toast.LENGTH_SHORT, SeverityType.ERROR).show()
    }

    /**
     * Builds the toast text from the localized error text, followed by a blank line and the
     * error's own message when that message is not null.
     */
    private fun showErrorDialog(error: ErrorDetails) {
        with(StringBuilder()) {
            append(_localizer.getString(R.string.dialog_error_text))
            if (error.message != null) {
                append("\n\n")
                append(error.message)
            }
            SyladexToast.makeText(_activityWrapper.activity, this.toString(), Toast.LENGTH_SHORT, SeverityType.ERROR).show()
        }
    }

    private fun showMultiTranDialog(srcControls: WordControl, translationResult: LookupResponse) {
        val destControls = srcControls.pairedWordControl
        val srcLanguage = srcControls.language
        // The paired control is asserted non-null. Both languages are cast to LanguageType and
        // re-resolved through fromCode for the transcription check, while the dialog gets the
        // original values in a LanguagePair2.
        val destLanguage = destControls!!.language
        val srcLanguageType = LanguageType.fromCode((srcLanguage as LanguageType).code)
        val destLanguageType = LanguageType.fromCode((destLanguage as LanguageType).code)
        val languages = LanguagePair2().apply {
            this.languages[0] = srcLanguage
            this.languages[1] = destLanguage
        }
        MultitranTranslationDialog.Builder(
            _activityWrapper,
            _activityWrapper.activity as ISpeakable,
            translationResult,
            languages)
            .setOnShowListener(object : OnShowListener {
                override fun onShowed() {
                    // The progress dialog stays up until the selection dialog is actually visible.
                    _progressDialog.dismiss()
                }
            })
            .setOnResultListener(object : OnTranslationResultListener {
                override fun onResult(result: TranslationDialogResult) {
                    // Only an OK result with at least one selected translation counts against the
                    // usage limit and is parsed. A cancel or an empty pick just finishes.
                    if (result.result == DialogResultType.OK &&
                        !result.translations.isEmptyMap()
                    ) {
                        _translationUsingTimersCounter.increaseTimesForTranslation(TimersCounterType.MULTITRAN)

                        val pairedWordControls = srcControls.wordItem.getPairedWordControls(srcControls)
                        // Parses into the source control first, then into the paired controls,
                        // then finishes. It runs either at once or after the transcriptions have
                        // been fetched, so the parse sees them.
                        val parseUndFinish = Runnable {
                            srcControls.parseTranslationResultAsSrcLanguage(result)
                            pairedWordControls!!.parseTranslationResultAsDestLanguage(result)
                            onFinish()
                        }

                        // When candidates exist, the work moves to the activity's lifecycle
                        // coroutine. The progress dialog is shown again, the transcriptions are
                        // fetched on the IO dispatcher, and the parse runs back on the launching
                        // main context.
                        findWordTranslationForIPATranscriptionSearching(srcLanguageType!!, destLanguageType!!, result)?.let {
                            _activityWrapper.activity.lifecycleScope.launch {
                                // restart ProgressDialog for the next request to get transcription
                                _progressDialog.show()
                                withContext(Dispatchers.IO) {
                                    tryToGetIPATranscription(srcLanguageType!!, destLanguageType!!, result)
                                }
                                parseUndFinish.run()
                            }
                        } ?: parseUndFinish.run()
                    } else {
                        onFinish()
                    }
                }
            })
            .show()
    }

    /**
     * Writes each transcription onto the same WordTranslation objects held in result, so the
     * parse that follows picks them up.
     */
    private suspend fun tryToGetIPATranscription(srcLang: LanguageType, dstLang: LanguageType, result: TranslationDialogResult) {
        // Fetches one word at a time, each waiting for its lookup to finish before the next
        // starts. A word with no match gets a null transcription.
        findWordTranslationForIPATranscriptionSearching(srcLang, dstLang, result)?.let { data ->
            data.forEach {
                it.transcription = getIPATranscription(it.word, srcLang, dstLang)
            }
        }
    }

    /**
     * Entry point for a translation request. If the limit is already reached, it shows the limit
     * dialog with the purchase action and returns without calling onFinish. An unsupported
     * language pair starts nothing.
     */
    override fun translate(srcControls: WordControl) {
        try {
            if (!_translationUsingTimersCounter.canGetTranslation(TimersCounterType.MULTITRAN)) {
                InfoDialogHelper.showDialogForReachingLimits(_activityWrapper.activity, TimersCounterType.MULTITRAN, _purchaseRunnable)
                return
            }

            val word = srcControls.getWord()
            val destControl = srcControls.pairedWordControl
            val srcLanguage = LanguageType.fromCode((srcControls.language as LanguageType).code)
            val destLanguage = LanguageType.fromCode((destControl!!.language as LanguageType).code)
            if (_translator.isTranslationSupported(srcLanguage, destLanguage)) {
                val listener = object : TranslationListener {

                    override fun onTranslation(result: Result) {
                        // The progress dialog is hidden on every result. On success the dialog's
                        // show listener dismisses it again.
                        _progressDialog.dismiss()
                        when (result) {
                            is Success -> showMultiTranDialog(srcControls, result.value as LookupResponse)
                            is FailureResult -> {
                                val errorDetails = result.error
                                // The failure's error is treated as a CodedError so it can be
                                // routed by code: missing translation, no connection, or a generic
                                // error toast.
                                val codedError = errorDetails as CodedError
                                when (codedError.errorCode) {
                                    ErrorCode.ERR_CANNOT_FIND_TRANSLATION -> {
                                        showDialogCanFindTranslation(word!!)
                                        onFinish()
                                    }
                                    ErrorCode.ERR_NO_INTERNET_CONNECTION -> {
                                        showDialogNoInternetConnection()
                                        onFinish()
                                    }
                                    else -> {
                                        showErrorDialog(errorDetails)
                                        onFinish()
                                    }
                                }
                                // Logged after the toast for every failure code.
                                log.error("cannot translate: ${codedError.message2}")
                            }
                        }
                    }
                }

                // Shown before the lookup starts; the listener above dismisses it when the result
                // arrives.
                _progressDialog.show()
                _translator.mTranslator?.translate(word!!, srcLanguage!!, destLanguage!!, listener)
            }
        } catch (e: Exception) {
            // Any exception thrown while setting up the request is logged and shown as a generic
            // error. onFinish then resets the state.
            Logger.getInstance().error("translate", e)
            SyladexToast.makeText(_activityWrapper.activity, _localizer.getString(R.string.dialog_error_text), Toast.LENGTH_SHORT, SeverityType.ERROR).show()
            onFinish()
        }
    }
}
