/*
 * Translates the word in a WordControl with the translator held in _translator and writes the
 * result the user picks back into that control and its paired control. translate checks the usage
 * counter, shows the progress dialog and starts an asynchronous request. Its listener either opens
 * the result dialog through showMultiTranDialog or shows a toast chosen by the error code. When
 * the user confirms, the counter is increased. For a qualifying Russian to English result, each
 * selected entry first gets a transcription from a reverse lookup run in a coroutine, and only
 * then are the controls updated. The error, cancel, confirm and exception paths all end in
 * onFinish, which clears inProgress, dismisses the progress dialog and notifies the optional
 * action listener.
 */
package com.syladex.fc.editing.dialogs

import I2.h_2 as WordEntry
import I2.g_2 as TranslationResult

import M2.c_2 as TranslationListener

import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.syladex.fc.R
import com.syladex.fc.counters.TimersCounterType
import com.syladex.fc.counters.TranslationUsingTimesCounter
import com.syladex.fc.dialogs.SyladexToast
import com.syladex.fc.dialogs.interfaces.IProgressDialog
import com.syladex.fc.dialogs.translation.MultitranTranslationDialog
import com.syladex.fc.dialogs.translation.OnShowListener
import com.syladex.fc.dialogs.translation.OnTranslationResultListener
import com.syladex.fc.dialogs.translation.TranslationDialogResult
import com.syladex.fc.editing.TranslatorInfo
import com.syladex.fc.editing.TranslatorType
import com.syladex.fc.editing.WordControl
import com.syladex.fc.helpers.FirebaseEventsHelper
import com.syladex.fc.helpers.InfoDialogHelper
import com.syladex.fc.main.ISupportLanguageOperationActivity
import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.enums.SeverityType
import com.syladex.fc.presentation.interfaces.ISpeakable

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import z2.p_2 as LanguageType
import z2.e_2 as Language
import z2.b_2 as LanguageRegistry

import U2.b_2 as TranslationUtils
import U2.f_2 as TranslationResponse
import U2.f_2.c_2 as TranslationSuccess
import U2.f_2.b_2 as TranslationFailure
import U2.e_2 as ErrorInfo
import U2.n_2 as ErrorInfoWithCode
import app.util2.Logger
import K2.a_2 as ErrorCode

import N2.a_2 as MultitranTranslator

import W4.Z_2

/**
 * _purchaseRunnable is only handed to the limit dialog shown when the counter refuses a
 * translation, and _actionListener, when given, is told each time onFinish runs.
 */
class MultitranTranslation(
    activityWrapper: ISupportLanguageOperationActivity,
    private val _preference: PreferenceParams,
    private val _purchaseRunnable: Runnable,
    private val _translationUsingTimersCounter: TranslationUsingTimesCounter,
    val _progressDialog: IProgressDialog,
    private val _actionListener: TranslationActionListener? = null
) :
    BaseTranslation(activityWrapper) {
    /**
     * Both the support checks and every request, forward or reverse, go through this one
     * TranslatorInfo, which wraps a translator built from the activity.
     */
    private val _translator = TranslatorInfo(MultitranTranslator(_activityWrapper.activity), TranslatorType.MULTITRAN)


    // IPA transcription is looked up only for a Russian -> English translation with a single entry of one or two words
    private fun findWordTranslationForIPATranscriptionSearching(srcLang: LanguageType, dstLang: LanguageType,
        result: TranslationDialogResult
    ): List<WordEntry>? {
        // The transcription lookup is skipped entirely when the user's native language is English,
        // even for a Russian to English pair.
        if (_preference.nativeLanguage != LanguageType.ENG && srcLang == LanguageType.RUS && dstLang == LanguageType.ENG) {
            // The range 1..1 means exactly one key: a result holding translations for two source
            // phrases yields null here.
            if (result.translations.keys.size in 1..1) {
                val wordsForStruct = result.translations.keys.firstOrNull()
                if (wordsForStruct != null) {
                    val struct = result.translations[wordsForStruct]
                    if (struct != null) {
                        // Only one or two words qualify, so take(2) keeps all of them. For
                        // example, three selected words fall through and return null, and no
                        // lookup is made.
                        if (struct.words.size in 1..2) {
                            val words = struct.words.take(2)
                            if (words.isNotEmpty()) {
                                return words
                            }
                        }
                    }
                }
            }
        }

        // A null result makes showMultiTranDialog apply the dialog result at once, without the
        // coroutine.
        return null
    }

    /**
     * Suspends until the listener resumes the continuation. The result is the b field of the
     * matching item, or null on failure, on no match or on an exception.
     */
    private suspend fun getIPATranscription(word: String, srcLang: LanguageType, dstLang: LanguageType
    ) = suspendCoroutine<String?> { cont ->
        try {
            val listener: TranslationListener =
                object : TranslationListener {
                    override fun onTranslation(response: TranslationResponse) {
                        when (response) {
                            is TranslationFailure -> {
                                cont.resume(null)
                            }

                            is TranslationSuccess -> {
                                // Among the items from c(), the first whose a field equals the
                                // word after both are lowercased is taken. For example, "Apple"
                                // matches an item "apple".
                                val result = (response.a() as TranslationResult).c()
                                val text = result.firstOrNull { item ->
                                    item.a.lowercase() == word.lowercase()
                                }
                                if (text != null) {
                                    cont.resume(text.b)
                                } else {
                                    cont.resume(null)
                                }
                            }
                        }
                    }
                }
            // the word is translated back from the destination language to get its transcription
            _translator.mTranslator?.d(
                word,
                dstLang,
                srcLang,
                listener, 5000L
            )
        } catch (e: Exception) {
            Logger.getInstance().error(
                "getIPATranscription word = " +
                        word + ", srcLang = " + srcLang +
                        ", dstLang = " + dstLang, e
            )

            // Resuming with null lets the caller go on and store a null transcription rather than
            // stay suspended after a failed request call.
            cont.resume(null)
        }
    }

    /**
     * Called from the dialog result paths, the error toasts and the exception handler so that the
     * progress dialog and the inProgress flag do not stay set.
     */
    private fun onFinish() {
        inProgress.set(false)
        _progressDialog.dismiss()
        _actionListener?.onFinish()
    }

    /**
     * Warning severity; the searched word is inserted into the localized message.
     */
    private fun showDialogCanFindTranslation(what: String) {
        SyladexToast.makeText(
            _activityWrapper.activity,
            _localizer.e(R.string.toast_message_can_not_find_translation, what),
            Toast.LENGTH_SHORT, SeverityType.WARNING
        ).show()
    }

    private fun showDialogNoInternetConnection() {
        SyladexToast.makeText(
            _activityWrapper.activity,
            _localizer.d(R.string.toast_message_can_not_get_translation),
            Toast.LENGTH_SHORT, SeverityType.ERROR
        ).show()
    }

    /**
     * When error.a() is non-null, it is appended to the generic error text after a blank line.
     */
    private fun showErrorDialog(error: ErrorInfo) {
        var messageText = _localizer.d(R.string.dialog_error_text)
        messageText += if (error.a() != null) {
            "\n\n${error.a()}"
        } else {
            ""
        }
        SyladexToast.makeText(
            _activityWrapper.activity,
            messageText!!,
            Toast.LENGTH_SHORT, SeverityType.ERROR
        ).show()
    }

    /**
     * Builds and shows the result dialog for a successful lookup. The progress dialog is dismissed
     * once the dialog is shown, and the user's choice is applied to the source control and its
     * paired control.
     */
    private fun showMultiTranDialog(
        srcControls: WordControl,
        translationResult: TranslationResult
    ) {
        val dstControls = srcControls.pairedWordControl
        val language: Language = srcControls.language
        val pairLanguage: Language = dstControls!!.language
        // The language ids are converted to LanguageType so that the OK handler can test for the
        // Russian to English transcription case.
        val languageFrom = LanguageType.n(language.id)
        val languageTo = LanguageType.n(pairLanguage.id)
        val languagesPair = LanguageRegistry.c()
            .b(language, pairLanguage)

        val builder: MultitranTranslationDialog.Builder =
            MultitranTranslationDialog.Builder(
                _activityWrapper,
                _activityWrapper.activity as ISpeakable,
                translationResult,
                languagesPair!!
            )
        builder.setOnShowListener(
            object : OnShowListener {
                override fun onShowed() {
                    _progressDialog.dismiss()
                }
            }
        )
        builder.setOnResultListener(
            object : OnTranslationResultListener {
                override fun onResult(result: TranslationDialogResult) {
                    // The counter is increased only when the user confirms with OK and
                    // TranslationUtils.j0 returns false for the chosen translations.
                    if (result.result == DialogResultType.OK
                        && !TranslationUtils.j0(result.translations)
                    ) {
                        _translationUsingTimersCounter.increaseTimesForTranslation(TimersCounterType.MULTITRAN)
                        // The paired controls are looked up before the runnable, so both parses
                        // use the same pair.
                        val pairedWordControls = srcControls.wordItem.getPairedWordControls(srcControls)
                        // Both controls are parsed before onFinish, so the action listener is
                        // notified only after the word item has been updated.
                        val runnable = Runnable {
                            srcControls.parseTranslationResultAsSrcLanguage(
                                result
                            )
                            pairedWordControls!!.parseTranslationResultAsDestLanguage(
                                result
                            )
                            onFinish()
                        }
                        if (findWordTranslationForIPATranscriptionSearching(languageFrom!!, languageTo!!, result) != null) {
                            // The progress dialog was dismissed when the result dialog opened, so
                            // it is shown again while the transcriptions load. Because the
                            // coroutine is bound to the activity lifecycle, it is cancelled with
                            // the activity, and the runnable then never runs.
                            _activityWrapper.activity.lifecycleScope.launch {
                                _progressDialog.show()

                                // Only the lookups run in the context from Z_2.b(). runnable.run
                                // happens after withContext returns, back on the launching
                                // context, so the controls are updated there.
                                withContext(Z_2.b()) {
                                    tryToGetIPATranscription(
                                        languageFrom!!,
                                        languageTo!!,
                                        result
                                    )
                                }

                                runnable.run()
                            }

                        } else {
                            runnable.run()
                        }
                    } else {
                        // Cancel, or an OK whose translations make j0 true, only closes the flow,
                        // and the counter is not increased.
                        onFinish()
                    }
                }
            }
        )
        builder.show()
    }

    /**
     * Re-checks the same qualification and awaits each lookup in turn, at most two, writing each
     * result into the entry's e field. A failed lookup stores null there.
     */
    private suspend fun tryToGetIPATranscription(
        srcLang: LanguageType, dstLang: LanguageType,
        result: TranslationDialogResult
    ) {
        findWordTranslationForIPATranscriptionSearching(srcLang, dstLang, result)
            ?.forEach { entry ->
                entry.e = getIPATranscription(entry.c, srcLang, dstLang)
            }
    }

    override fun isTranslationSupported(
        firstLanguageType: LanguageType,
        secondLanguageType: LanguageType
    ): Boolean {
        return _translator.isTranslationSupported(firstLanguageType, secondLanguageType)
    }

    /**
     * The usage counter is checked before anything else. When it refuses, only the limit dialog
     * with the purchase runnable is shown, and no request is made.
     */
    override fun translate(srcControls: WordControl) {
        try {
            if (_translationUsingTimersCounter.canGetTranslation(TimersCounterType.MULTITRAN)) {
                FirebaseEventsHelper.selectContent(
                    application,
                    FirebaseEventsHelper.Event.GET_TRANSLATION
                )

                val what = srcControls.word
                val dstControls =
                    srcControls.pairedWordControl

                val language: Language = srcControls.language
                val pairLanguage: Language = dstControls!!.language
                val languageFrom = LanguageType.n(language.id)
                val languageTo = LanguageType.n(pairLanguage.id)

                if (_translator.isTranslationSupported(languageFrom, languageTo)) {
                    val listener: TranslationListener =
                        object : TranslationListener {
                            override fun onTranslation(response: TranslationResponse) {
                                // Dismissing first means the progress dialog closes whatever the
                                // outcome; showMultiTranDialog shows it again only for the
                                // transcription step.
                                _progressDialog.dismiss()

                                when (response) {
                                    is TranslationSuccess -> {
                                        showMultiTranDialog(
                                            srcControls,
                                            response.a() as TranslationResult
                                        )
                                    }

                                    is TranslationFailure -> {
                                        // The failure payload is cast to ErrorInfoWithCode, and
                                        // its code picks the toast. Codes other than the two
                                        // handled ones get the generic error toast with the
                                        // payload's message.
                                        val error =
                                            response.a() as ErrorInfoWithCode
                                        val errorCode = error.c() as ErrorCode
                                        when (errorCode) {
                                            ErrorCode.ERR_CANNOT_FIND_TRANSLATION -> {
                                                showDialogCanFindTranslation(what!!)
                                                onFinish()
                                            }

                                            ErrorCode.ERR_NO_INTERNET_CONNECTION -> {
                                                showDialogNoInternetConnection()
                                                onFinish()
                                            }

                                            else -> {
                                                showErrorDialog(response.a())
                                                onFinish()
                                            }
                                        }
                                        // Logged for every failure code, after its toast and
                                        // onFinish.
                                        log.error("cannot translate: " + error.a())

                                    }
                                }
                            }
                        }
                    // Shown before the request starts so that it stays visible until the listener
                    // dismisses it.
                    _progressDialog.show()

                    // The word, both languages, the listener and 5000L are passed to d. The
                    // response arrives later through onTranslation.
                    _translator.mTranslator?.d(
                        what!!, languageFrom!!, languageTo!!,
                        listener, 5000L
                    )
                }
            } else {
                InfoDialogHelper.showDialogForReachingLimits(
                    _activityWrapper.activity,
                    TimersCounterType.MULTITRAN,
                    _purchaseRunnable
                )
            }
        } catch (e: Exception) {
            // Any exception during setup, such as a null paired control, is logged, reported with
            // the generic error toast and followed by onFinish.
            Logger.getInstance().error("translate", e)
            SyladexToast.makeText(_activityWrapper.activity, _localizer.d(R.string.dialog_error_text), Toast.LENGTH_SHORT, SeverityType.ERROR).show()
            onFinish()
        }
    }
}
