/*
 * Requests a translation of one word control's text into its paired control's language through a
 * GoogleFreeTranslator, subject to a usage quota. translate checks the quota counter, logs an
 * analytics event, shows the progress dialog and hands the translator a callback. On success the
 * first returned entry is written into both the source and the paired control and the counter is
 * increased; errors show a warning or error toast instead. Each result branch of the callback ends
 * in onFinish, which clears the inherited inProgress flag, dismisses the progress dialog and
 * notifies the optional listener.
 */
package com.syladex.fc.editing.dialogs

import I2.TranslationResponse

import K2.TranslationError

import M2.TranslationCallback

import U2.TranslationResult

import android.widget.Toast

import com.syladex.fc.R
import com.syladex.fc.counters.TimersCounterType
import com.syladex.fc.counters.TranslationUsingTimesCounter
import com.syladex.fc.dialogs.SyladexToast
import com.syladex.fc.dialogs.interfaces.IProgressDialog
import com.syladex.fc.dialogs.translation.TranslationDialogResult
import com.syladex.fc.dialogs.translation.TranslationStruct
import com.syladex.fc.editing.TranslatorInfo
import com.syladex.fc.editing.TranslatorType
import com.syladex.fc.editing.WordControl
import com.syladex.fc.helpers.FirebaseEventsHelper
import com.syladex.fc.helpers.InfoDialogHelper
import com.syladex.fc.main.ISupportLanguageOperationActivity
import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.enums.SeverityType

import L2.GoogleFreeTranslator

import z2.Language
import z2.LanguageType

class GoogleFreeTranslation(
    activityWrapper: ISupportLanguageOperationActivity,
    private val _preference: PreferenceParams,
    private val _purchaseRunnable: Runnable,
    private val _translationUsingTimersCounter: TranslationUsingTimesCounter,
    private val _progressDialog: IProgressDialog,
    private val _actionListener: TranslationActionListener? = null
) : BaseTranslation(activityWrapper) {

    /**
     * Pairs the translator with its type. Both isTranslationSupported and translate delegate to
     * it, and if its mTranslator is null the safe call in translate sends no request.
     */
    private val _translator: TranslatorInfo = TranslatorInfo(GoogleFreeTranslator(), TranslatorType.GOOGLE_FREE)


    /**
     * Ends a request. It is reached from every branch of the translation callback and from the
     * catch in translate.
     */
    private fun onFinish() {
        inProgress.set(false)
        _progressDialog.dismiss()
        if (_actionListener != null) {
            _actionListener.onFinish()
        }
    }



    /**
     * Shows a short warning toast that names the word with no translation, then ends the request.
     */
    private fun showDialogCanFindTranslation(what: String) {
        SyladexToast.makeText(_activityWrapper.activity,
                _localizer.getString(R.string.toast_message_can_not_find_translation, what), Toast.LENGTH_SHORT,
                SeverityType.WARNING).show()
        onFinish()
    }

    /**
     * Used for ERR_NO_INTERNET_CONNECTION and for every other error code except
     * ERR_CANNOT_FIND_TRANSLATION, so all such failures look the same to the user.
     */
    private fun showDialogNoInternetConnection() {
        SyladexToast.makeText(_activityWrapper.activity,
                _localizer.getString(R.string.toast_message_can_not_get_translation), Toast.LENGTH_SHORT,
                SeverityType.ERROR).show()
        onFinish()
    }

    /**
     * The usage counter is increased only here, so only successful translations count against the
     * quota. Only the first entry and its first detail's translations are used, which means the
     * response must hold at least one of each. The paired control is looked up again through
     * wordItem. Both controls parse the same result, one as the source language and one as the
     * destination.
     */
    private fun showTranslationDialogSimple(srcControls: WordControl, translationResult: TranslationResponse) {
        _translationUsingTimersCounter.increaseTimesForTranslation(TimersCounterType.GOOGLE_FREE)
        val destControls: WordControl? = srcControls.wordItem.getPairedWordControls(srcControls)
        val dialogResult: TranslationDialogResult = TranslationDialogResult(DialogResultType.OK,
                mapOf(translationResult.entries[0]!! to TranslationStruct(translationResult.entries[0].details[0].translations)),
                listOf(translationResult.entries[0]))
        srcControls.parseTranslationResultAsSrcLanguage(dialogResult)
        destControls!!.parseTranslationResultAsDestLanguage(dialogResult)
    }

    override fun isTranslationSupported(firstLanguageType: LanguageType, secondLanguageType: LanguageType): Boolean {
        return _translator.isTranslationSupported(firstLanguageType, secondLanguageType)
    }

    override fun translate(srcControls: WordControl) {
        try {
            // Quota gate: when the counter refuses, the limits dialog is shown with the purchase
            // runnable and no request is made.
            if (_translationUsingTimersCounter.canGetTranslation(TimersCounterType.GOOGLE_FREE)) {
                FirebaseEventsHelper.selectContent(application, FirebaseEventsHelper.Event.GET_TRANSLATION_GOOGLE)
                val what: String? = srcControls.word
                val destControls: WordControl? = srcControls.pairedWordControl
                val source: Language = srcControls.language
                val dest: Language = destControls!!.language

                // The results of fromId are forced non-null only when the request is sent, below.
                val srcLang = LanguageType.fromId(source.id)
                val destLang = LanguageType.fromId(dest.id)

                if (_translator.isTranslationSupported(srcLang, destLang)) {
                    val callback: TranslationCallback = object : TranslationCallback {

                        override fun onTranslation(result: TranslationResult) {
                            _progressDialog.dismiss()

                            when (result) {
                                is TranslationResult.Success -> {
                                    showTranslationDialogSimple(srcControls, result.value)
                                    onFinish()
                                }
                                is TranslationResult.Error -> {
                                    // Maps the error code to a toast; each toast method then calls
                                    // onFinish itself.
                                    when (result.value.error) {
                                        TranslationError.ERR_CANNOT_FIND_TRANSLATION -> showDialogCanFindTranslation(what!!)
                                        TranslationError.ERR_NO_INTERNET_CONNECTION -> showDialogNoInternetConnection()
                                        else -> showDialogNoInternetConnection()
                                    }
                                }
                            }
                        }
                    }
                    // Shown before the request starts; onTranslation dismisses it first, before it
                    // handles the result.
                    _progressDialog.show()

                    _translator.mTranslator?.translate(
                            what!!,
                            srcLang!!,
                            destLang!!,
                            callback,
                            5000L)
                }
            } else {
                InfoDialogHelper.showDialogForReachingLimits(_activityWrapper.activity, TimersCounterType.GOOGLE_FREE, _purchaseRunnable)
            }
        } catch (ignored: Exception) {
            // Any exception thrown while starting the request, for example a null word or a
            // missing paired control hitting !!, is swallowed here and the request state is reset.
            onFinish()
        }
    }

}
