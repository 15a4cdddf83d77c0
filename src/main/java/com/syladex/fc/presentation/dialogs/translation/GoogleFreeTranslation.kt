/*
 * Runs one word lookup through the free Google translator for a word control and its paired
 * control, limited by a usage counter. translate checks the usage limit and language support,
 * shows the progress dialog, then starts the lookup with a listener. On success the listener fills
 * both controls from the first translation and counts the use; on failure it shows a warning or
 * error toast. onFinish clears the inherited inProgress flag, closes the progress dialog and
 * notifies the optional action listener; every listener outcome and any exception thrown in
 * translate end there.
 */
package com.syladex.fc.presentation.dialogs.translation

import android.widget.Toast

import com.syladex.fc.domain.enums.ErrorCode

import googletranslate.GoogleFreeTranslator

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
import com.syladex.fc.presentation.value_objects.TranslatorInfo
import com.syladex.fc.services.counters.TranslationUsingTimesCounter
import com.syladex.fc.services.counters.enums.TimersCounterType

import listeners.TranslationListener

import app.util2.CodedError
import app.util2.FailureResult
import app.util2.Result
import app.util2.Success

import com.syladex.core.languages.LanguageType

import translation.LookupResponse
import translation.Translation

class GoogleFreeTranslation(
    activityWrapper: ISupportLanguageOperationActivity,
    private val _preference: PreferenceParams,
    private val _purchaseRunnable: Runnable,
    private val _translationUsingTimersCounter: TranslationUsingTimesCounter,
    private val _progressDialog: IProgressDialog,
    private val _actionListener: TranslationActionListener? = null
) : BaseTranslation(activityWrapper) {
    /**
     * Pairs the translator with the GOOGLE_FREE type; support checks and the lookup call both go
     * through this wrapper.
     */
    private val _translator = TranslatorInfo(GoogleFreeTranslator(), TranslatorType.GOOGLE_FREE);

    /**
     * Called after a success, at the end of both toast paths and from the catch in translate.
     */
    private fun onFinish() {
        inProgress.set(false)
        _progressDialog.dismiss()
        _actionListener?.onFinish()
    }

    /**
     * Warning-level toast that names the word that produced no result.
     */
    private fun showDialogCanFindTranslation(what: String) {
        SyladexToast.makeText(
            _activityWrapper.activity,
            _localizer.getString(R.string.toast_message_can_not_find_translation, what),
            Toast.LENGTH_SHORT, SeverityType.WARNING
        ).show()
        this.onFinish()
    }

    /**
     * Error-level toast; also shown for any error code other than the two matched in translate.
     */
    private fun showDialogNoInternetConnection() {
        SyladexToast.makeText(
            _activityWrapper.activity,
            _localizer.getString(R.string.toast_message_can_not_get_translation),
            Toast.LENGTH_SHORT, SeverityType.ERROR
        ).show()
        this.onFinish()
    }

    private fun showTranslationDialogSimple(
        srcControls: WordControl, translationResult: LookupResponse
    ) {
        // The counter is raised only here, so only successful lookups count against the
        // GOOGLE_FREE limit.
        _translationUsingTimersCounter.increaseTimesForTranslation(TimersCounterType.GOOGLE_FREE)
        // Finds the destination side through the word item, not through pairedWordControl as
        // translate does.
        val destControls = srcControls.wordItem.getPairedWordControls(srcControls)
        // The map key, its TranslationStruct and the list all come from the first translation, and
        // the struct uses only that translation's first category.
        val resultDialog: TranslationDialogResult = TranslationDialogResult(
            DialogResultType.OK,
            mapOf(
                Pair(
                    translationResult.translations.get(0)!!,
                    TranslationStruct((translationResult.translations.get(0) as Translation).categories.get(0).translations)
                )
            ),
            listOf(translationResult.translations.get(0))
        )
        // The source side is parsed before the destination side, and both receive the same result
        // object.
        srcControls.parseTranslationResultAsSrcLanguage(resultDialog)
        destControls!!.parseTranslationResultAsDestLanguage(resultDialog)
    }

    override fun isTranslationSupported(firstLanguageType: LanguageType, secondLanguageType: LanguageType): Boolean {
        return _translator.isTranslationSupported(firstLanguageType, secondLanguageType)
    }

    override fun translate(srcControls: WordControl) {
        try {
            // The limit is checked first; when it is reached, the limits dialog gets the purchase
            // runnable and the method returns without showing progress or calling onFinish.
            if (!_translationUsingTimersCounter.canGetTranslation(TimersCounterType.GOOGLE_FREE)) {
                InfoDialogHelper.showDialogForReachingLimits(
                    _activityWrapper.activity, TimersCounterType.GOOGLE_FREE, _purchaseRunnable
                )
                return
            }
            val what = srcControls.getWord()
            val destControls = srcControls.pairedWordControl
            // The casts and the !! on the paired control throw if their values are missing or of
            // another type; the catch below then ends the run.
            val firstLanguage = LanguageType.fromCode((srcControls.language as LanguageType).code)
            val secondLanguage =
                LanguageType.fromCode((destControls!!.language as LanguageType).code)

            // An unsupported pair returns silently, with no toast and no onFinish.
            if (!_translator.isTranslationSupported(firstLanguage, secondLanguage)) {
                return
            }
            val listener: TranslationListener = object : TranslationListener {
                override fun onTranslation(result: Result) {
                    _progressDialog.dismiss()
                    // Results that are neither Success nor FailureResult match no branch.
                    when (result) {
                        is Success -> {
                            showTranslationDialogSimple(srcControls, result.value as LookupResponse)
                            onFinish()
                        }
                        is FailureResult -> {
                            // Only the error code picks the toast; any unknown code is treated
                            // like a lost connection.
                            when ( ( result.error as CodedError ).errorCode ) {
                                ErrorCode.ERR_CANNOT_FIND_TRANSLATION ->
                                    showDialogCanFindTranslation(what!!)
                                ErrorCode.ERR_NO_INTERNET_CONNECTION ->
                                    showDialogNoInternetConnection()
                                else ->
                                    showDialogNoInternetConnection()
                            }
                        }
                    }
                }
            }
            // Shown before the lookup starts; the listener dismisses it when a result arrives.
            _progressDialog.show()
            _translator.mTranslator?.translate(
                what!!,
                firstLanguage!!,
                secondLanguage!!,
                listener
            )
        } catch (e: Exception) {
            // Any exception while starting the lookup, such as a null word, ends the run without a
            // toast.
            onFinish()
        }
    }
}
