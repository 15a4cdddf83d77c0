/*
 * Runs a DeepL lookup for a word control and writes the result into that control and its paired
 * control. translate first checks the usage counter, then checkApiKey checks API availability in
 * the activity's lifecycle scope. On success it sets inProgress and calls translatePartTwo, which
 * resolves both language types, shows the progress dialog and launches the translator call on the
 * IO dispatcher. The request's listener applies the first translation or shows an error dialog,
 * then calls onFinish, which clears inProgress, dismisses the dialog and notifies the optional
 * action listener.
 */
package com.syladex.fc.presentation.dialogs.translation

import androidx.lifecycle.lifecycleScope
import listeners.TranslationListener
import com.syladex.fc.domain.use_cases.CheckTranslationApiAvailability
import com.syladex.fc.infrastructure.services.translations.TranslatorService
import com.syladex.fc.presentation.controls.WordControl
import com.syladex.fc.presentation.core.helpers.InfoDialogHelper
import com.syladex.fc.presentation.core.interfaces.ISupportLanguageOperationActivity
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.enums.TranslatorType
import com.syladex.fc.presentation.interfaces.IProgressDialog
import com.syladex.fc.presentation.value_objects.TranslatorInfo
import com.syladex.fc.services.counters.TranslationUsingTimesCounter
import com.syladex.fc.services.counters.enums.TimersCounterType
import com.syladex.fc.domain.enums.ErrorCode
import com.syladex.core.languages.LanguageType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import translation.LookupResponse
import translation.Translation
import translation.TranslationCategory
import app.util2.CodedError
import app.util2.FailureResult
import app.util2.Logger
import app.util2.Result
import app.util2.Success

class DeepLTranslation : BaseTranslation {
    private val _translationService: TranslatorService
    private val _translationUsingTimersCounter: TranslationUsingTimesCounter
    private val _checkTranslationApiAvailability: CheckTranslationApiAvailability
    private val _purchaseRunnable: Runnable
    private val _progressDialog: IProgressDialog
    private val _log: Logger
    private val _translator: TranslatorInfo
    private val _actionListener: TranslationActionListener?

    constructor(
        activityWrapper: ISupportLanguageOperationActivity,
        translationService: TranslatorService,
        checkTranslationApiAvailability: CheckTranslationApiAvailability,
        purchaseRunnable: Runnable,
        translationUsingTimersCounter: TranslationUsingTimesCounter,
        progressDialog: IProgressDialog,
        log: Logger,
        actionListener: TranslationActionListener? = null
    ) : super(activityWrapper) {
        _translationService = translationService
        _purchaseRunnable = purchaseRunnable
        _translationUsingTimersCounter = translationUsingTimersCounter
        _checkTranslationApiAvailability = checkTranslationApiAvailability
        _progressDialog = progressDialog
        _log = log
        _actionListener = actionListener
        val translatorType = TranslatorType.DEEPL
        // The DEEPL translator is fetched once here; the !! makes construction throw if the
        // service returns none.
        _translator = TranslatorInfo(translationService.getTranslator(translatorType)!!, translatorType)
    }

    /**
     * Fetches the DEEPL translator from the service again on every call, unlike the cached
     * _translator. translatePartTwo checks language support with the cached one but sends the
     * request through this fresh one.
     */
    private fun getAuthorizedTranslator(): TranslatorInfo {
        val result = TranslatorType.DEEPL
        return TranslatorInfo(
            _translationService.getTranslator(
                result
            )!!, result
        )
    }

    private fun checkApiKey(listener: Listener) {
        val activity = _activityWrapper.activity
        // The check runs in the activity's lifecycleScope, so it ends with the activity. The
        // listener is only called from inside the coroutine, so translate returns before the
        // outcome is known.
        activity.lifecycleScope.launch {
            val result = _checkTranslationApiAvailability.execute(TranslatorType.DEEPL)
            when (result) {
                is Success -> listener.onResult(Success(true))
                is FailureResult -> {
                    // The error dialog is shown here before the failure is passed on, so the
                    // listener only has to reset state.
                    InfoDialogHelper.showTranslationErrorDialog(
                        _activityWrapper.activity,
                        TranslatorType.DEEPL,
                        result.error as CodedError
                    )
                    listener.onResult(result)
                }
            }
        }
    }

    private fun onFinish() {
        inProgress.set(false)
        _progressDialog.dismiss()
        if (_actionListener != null) _actionListener.onFinish()
    }

    private fun showTranslationDialogSimple(srcControls: WordControl, result: Result) {
        // Only a Success changes anything. The usage counter is increased before the result is
        // parsed into the controls.
        if (result is Success) {
            _translationUsingTimersCounter.increaseTimesForTranslation(TimersCounterType.DEEPL)
            val wordItem = srcControls.wordItem
            val linkedControl = wordItem.getPairedWordControls(srcControls)
            // Only the response's first translation is used, together with the translations of its
            // first category. For example, a response with three translations puts just
            // translations[0] into both the map key and the selected list.
            val translationDialogResult = TranslationDialogResult(
                DialogResultType.OK,
                mapOf(
                    Pair(
                        (result.value as LookupResponse).translations[0],
                        TranslationStruct((((result.value as LookupResponse).translations[0] as Translation).categories[0] as TranslationCategory).translations)
                    )
                ),
                listOf((result.value as LookupResponse).translations[0])
            )
            // Both sides get the same dialog result: the source control parses it as the source
            // language and the paired control parses it as the destination language.
            srcControls.parseTranslationResultAsSrcLanguage(translationDialogResult)
            linkedControl!!.parseTranslationResultAsDestLanguage(translationDialogResult)
        }
    }

    /**
     * inProgress stays set while a dispatched request runs and is cleared when its result arrives;
     * any other exit from this method clears it in finally.
     */
    private fun translatePartTwo(srcControls: WordControl) {
        // Stays false when the language pair is unsupported or an exception occurs before launch.
        // In those cases finally clears inProgress.
        var dispatched = false
        try {
            val srcWord = srcControls.getWord()
            val linkedControl = srcControls.getPairedWordControl()
            val srcLanguageLocale = ((srcControls.language) as LanguageType).locale
            val dstLanguageLocale = ((linkedControl!!.language) as LanguageType).locale
            // Resolve the language types of both controls from their locales
            val srcLanguageType = LanguageType.fromLocale(srcLanguageLocale)
            val dstLanguageType = LanguageType.fromLocale(dstLanguageLocale)
            // For an unsupported pair nothing is shown and onFinish is not called; only finally
            // clears the flag.
            if (_translator.isTranslationSupported(
                    srcLanguageType,
                    dstLanguageType
                )
            ) {
                val listener = object : TranslationListener {
                    override fun onTranslation(result: Result) {
                        // The dialog is dismissed here and again inside onFinish, on both
                        // branches.
                        _progressDialog.dismiss()
                        when (result) {
                            is Success -> {
                                showTranslationDialogSimple(srcControls, result)
                                onFinish()
                            }
                            is FailureResult -> {
                                // The error dialog also gets the source word, unlike the other
                                // error paths.
                                InfoDialogHelper.showTranslationErrorDialog(
                                    _activityWrapper.activity,
                                    TranslatorType.DEEPL,
                                    result.error as CodedError,
                                    srcWord!!
                                )
                                onFinish()
                            }
                        }
                    }
                }
                _progressDialog.show()
                // The translator call runs on Dispatchers.IO so the UI thread is not blocked; the
                // listener handles the outcome.
                _activityWrapper.activity.lifecycleScope.launch(Dispatchers.IO) {
                    getAuthorizedTranslator().mTranslator?.translate(
                        srcWord!!,
                        srcLanguageType!!,
                        dstLanguageType!!, listener
                    )
                }
                // This is set only after launch returns, so an exception from show or launch
                // leaves it false.
                dispatched = true
            }
        } catch (exc: java.lang.Exception) {
            // This catches failures in the synchronous part, such as a missing paired control
            // hitting !!. The error is logged and shown, and onFinish resets the flag, dialog and
            // action listener.
            val message = "cannot translate: " + exc.message
            _log.error(message)
            InfoDialogHelper.showTranslationErrorDialog(
                _activityWrapper.activity,
                TranslatorType.DEEPL,
                CodedError(ErrorCode.ERROR, message)
            )
            onFinish()
        } finally {
            if (!dispatched) {
                inProgress.set(false)
            }
        }
    }

    /**
     * Delegates to the translator cached at construction.
     */
    override fun isTranslationSupported(
        firstLanguageType: LanguageType,
        secondLanguageType: LanguageType
    ): Boolean {
        return _translator.isTranslationSupported(firstLanguageType, secondLanguageType)
    }

    override fun translate(srcControls: WordControl) {
        try {
            // The usage counter is checked before the API check. At the limit, a dialog is shown
            // that offers the purchase runnable, and no request is made.
            if (_translationUsingTimersCounter.canGetTranslation(TimersCounterType.DEEPL)) {
                checkApiKey(object : Listener {
                    override fun onResult(result: Result) {
                        when (result) {
                            is Success -> {
                                // inProgress becomes true only after the API check succeeds, just
                                // before the request is built.
                                inProgress.set(true)
                                translatePartTwo(srcControls)
                            }
                            is FailureResult -> {
                                // checkApiKey has already shown the error dialog, so only the flag
                                // is cleared here.
                                inProgress.set(false)
                            }
                        }
                    }
                })
            } else {
                InfoDialogHelper.showDialogForReachingLimits(
                    _activityWrapper.activity,
                    TimersCounterType.DEEPL,
                    _purchaseRunnable
                )
            }
        } catch (exc: java.lang.Exception) {
            // This only catches exceptions thrown synchronously, from the counter check, the
            // coroutine launch or the limit dialog. Exceptions inside the API-check coroutine
            // never reach it.
            val message = "cannot translate: " + exc.message
            _log.error(message)
            InfoDialogHelper.showTranslationErrorDialog(
                _activityWrapper.activity,
                TranslatorType.DEEPL,
                CodedError(ErrorCode.ERROR, message)
            )
            onFinish()
        }
    }

    /**
     * Callback through which checkApiKey reports the availability result to translate.
     */
    interface Listener {
        fun onResult(result: Result)
    }
}
