/*
 * Runs a DeepL translation from a WordControl into its paired control. translate first checks the
 * usage counter, then checkApiKey tests API availability inside a W4.g_2.d block. On success,
 * translatePartTwo shows the progress dialog and sends the request with a callback. The callback
 * either fills both controls through showTranslationDialogSimple or shows an error dialog.
 * onFinish then clears inProgress, hides the dialog and notifies the listener.
 */
package com.syladex.fc.editing.dialogs

import I2.g_2

import app.util2.Logger as c_2
import U2.f_2
import U2.n_2

import W4.Z_2

import androidx.lifecycle.t_2

import com.syladex.fc.counters.TimersCounterType
import com.syladex.fc.counters.TranslationUsingTimesCounter
import com.syladex.fc.dialogs.interfaces.IProgressDialog
import com.syladex.fc.dialogs.translation.TranslationDialogResult
import com.syladex.fc.dialogs.translation.TranslationStruct
import com.syladex.fc.editing.TranslatorInfo
import com.syladex.fc.editing.TranslatorType
import com.syladex.fc.editing.WordControl
import com.syladex.fc.helpers.FirebaseEventsHelper
import com.syladex.fc.helpers.InfoDialogHelper
import com.syladex.fc.infrastructure.services.translations.TranslatorService
import com.syladex.fc.main.ISupportLanguageOperationActivity
import com.syladex.fc.mvp.use_cases.CheckTranslationApiAvailability
import com.syladex.fc.presentation.enums.DialogResultType

import K2.a_2 as K2a

import M2.c_2 as M2c

import p3.s_2

import q3.M_2
import q3.q_2

import z2.p_2

class DeepLTranslation : BaseTranslation {
    /**
     * Set once in the constructor, so isTranslationSupported uses the translator fetched then. The
     * request itself fetches authorizedTranslator again.
     */
    private val _translator: TranslatorInfo
    private val _progressDialog: IProgressDialog
    private val _log: c_2
    private val _translationUsingTimersCounter: TranslationUsingTimesCounter
    private val _actionListener: TranslationActionListener?
    private val _translationService: TranslatorService
    private val _checkTranslationApiAvailability: CheckTranslationApiAvailability
    private val _purchaseRunnable: Runnable

    interface Listener {
        fun onResult(result: f_2<*, *>)
    }

    constructor(
        activityWrapper: ISupportLanguageOperationActivity,
        translationService: TranslatorService,
        checkTranslationApiAvailability: CheckTranslationApiAvailability,
        purchaseRunnable: Runnable,
        translationUsingTimersCounter: TranslationUsingTimesCounter,
        progressDialog: IProgressDialog,
        log: c_2,
        actionListener: TranslationActionListener? = null
    ) : super(activityWrapper) {
        _translationService = translationService
        _purchaseRunnable = purchaseRunnable
        _translationUsingTimersCounter = translationUsingTimersCounter
        _checkTranslationApiAvailability = checkTranslationApiAvailability
        _progressDialog = progressDialog
        _log = log
        _actionListener = actionListener
        // authorizedTranslator reads _translationService, so this line must stay after that
        // assignment. It throws if the service returns no DeepL translator.
        _translator = authorizedTranslator
    }


    override fun isTranslationSupported(firstLanguageType: p_2, secondLanguageType: p_2): Boolean {
        return _translator.isTranslationSupported(firstLanguageType, secondLanguageType)
    }

    override fun translate(srcControls: WordControl) {
        try {
            // When the DeepL limit is reached, only the limit dialog runs, with _purchaseRunnable
            // passed to it. inProgress is left as it was and no request is made.
            if (_translationUsingTimersCounter.canGetTranslation(TimersCounterType.DEEPL)) {
                checkApiKey(object : Listener {
                    override fun onResult(result: f_2<*, *>) {
                        // inProgress is raised only after availability is confirmed. Any other
                        // result clears it, because checkApiKey has already shown the error
                        // dialog.
                        if (result is f_2.c_2) {
                            inProgress.set(true)
                            translatePartTwo(srcControls)
                        } else {
                            inProgress.set(false)
                        }
                    }
                })
            } else {
                InfoDialogHelper.showDialogForReachingLimits(
                    _activityWrapper.getActivity(),
                    TimersCounterType.DEEPL,
                    _purchaseRunnable
                )
            }
        } catch (e: Exception) {
            // A failure thrown here shows an error dialog built from the exception message and
            // runs the shared teardown.
            val errorMessage = "cannot translate: " + e.message
            _log.error(errorMessage)
            InfoDialogHelper.showTranslationErrorDialog(
                _activityWrapper.getActivity(),
                TranslatorType.DEEPL,
                n_2(K2a.ERROR, errorMessage)
            )
            onFinish()
        }
    }

    private fun checkApiKey(listener: Listener) {
        // On success the listener receives a new f_2.c_2(true). On failure it receives the
        // original check result after the error dialog.
        W4.g_2.d(t_2.a(_activityWrapper.getActivity())) {
            val checkResult = _checkTranslationApiAvailability.execute(TranslatorType.DEEPL)
            if (checkResult is f_2.c_2) {
                listener.onResult(f_2.c_2(true))
            } else {
                // Any result that is not a success is cast to f_2.b_2 carrying an n_2 error for
                // the dialog.
                InfoDialogHelper.showTranslationErrorDialog(
                    _activityWrapper.getActivity(),
                    TranslatorType.DEEPL,
                    (checkResult as f_2.b_2<*>).a() as n_2
                )
                listener.onResult(checkResult)
            }
        }
    }

    private fun onFinish() {
        // Teardown shared by every end path: clear inProgress, hide the progress dialog, then
        // notify the optional action listener.
        inProgress.set(false)
        _progressDialog.dismiss()
        _actionListener?.onFinish()
    }

    private fun translatePartTwo(srcControls: WordControl) {
        // Once the request is handed off, the callback owns the teardown, so the finally block
        // must leave inProgress alone.
        var dispatched = false
        try {
            FirebaseEventsHelper.selectContent(
                application,
                FirebaseEventsHelper.Event.GET_TRANSLATION_DEEPL
            )

            val what = srcControls.word
            val pairedWordControls = srcControls.pairedWordControl
            val fromLanguageInfo = srcControls.language
            // A null paired control throws here, and the catch below handles it.
            val toLanguageInfo = pairedWordControls!!.language

            val fromLanguage = p_2.n(fromLanguageInfo.id)
            val toLanguage = p_2.n(toLanguageInfo.id)

            // For an unsupported pair nothing is shown and onFinish does not run. Only the finally
            // block clears inProgress.
            if (_translator.isTranslationSupported(fromLanguage, toLanguage)) {
                val callback: M2c = object : M2c {
                    override fun onTranslation(result: f_2<g_2, n_2>) {
                        // The dialog is dismissed here and again inside onFinish on both branches.
                        _progressDialog.dismiss()
                        if (result is f_2.c_2) {
                            showTranslationDialogSimple(srcControls, result)
                            onFinish()
                        } else {
                            InfoDialogHelper.showTranslationErrorDialog(
                                _activityWrapper.getActivity(),
                                TranslatorType.DEEPL,
                                (result as f_2.b_2<*>).a() as n_2,
                                what!!
                            )
                            onFinish()
                        }
                    }
                }
                _progressDialog.show()
                // The request runs in a block passed to W4.g_2.d with Z_2.b(), and it fetches a
                // fresh authorizedTranslator.
                W4.g_2.d(t_2.a(_activityWrapper.getActivity()), Z_2.b()) {
                    val mTranslator = authorizedTranslator.mTranslator
                    mTranslator?.d(what!!, fromLanguage!!, toLanguage!!, callback, 5000L)
                }
                // Set right after scheduling, before any result arrives, so the finally block
                // skips clearing inProgress.
                dispatched = true
            }
        } catch (e: Exception) {
            val errorMessage = "cannot translate: " + e.message
            _log.error(errorMessage)
            InfoDialogHelper.showTranslationErrorDialog(
                _activityWrapper.getActivity(),
                TranslatorType.DEEPL,
                n_2(K2a.ERROR, errorMessage)
            )
            onFinish()
        } finally {
            // This clears inProgress on every exit from this method that did not dispatch a
            // request, including the unsupported-pair branch.
            if (!dispatched) {
                inProgress.set(false)
            }
        }
    }

    private val authorizedTranslator: TranslatorInfo
        get() {
            val translator = _translationService.getTranslator(TranslatorType.DEEPL)
            return TranslatorInfo(translator!!, TranslatorType.DEEPL)
        }

    private fun showTranslationDialogSimple(srcControls: WordControl, result: f_2.c_2<*>) {
        // The usage counter grows only here, after a successful response, so failed requests are
        // not counted.
        _translationUsingTimersCounter.increaseTimesForTranslation(TimersCounterType.DEEPL)

        val pairedWordControls = srcControls.wordItem.getPairedWordControls(srcControls)

        // Only the first entry of the result's c() list is used, and the c of its first g element
        // seeds the TranslationStruct.
        val dialogResult = TranslationDialogResult(
            DialogResultType.OK,
            M_2.e(
                s_2.a(
                    (result.a() as g_2).c()[0],
                    TranslationStruct((result.a() as g_2).c()[0].g[0].c)
                )
            ),
            q_2.e((result.a() as g_2).c()[0])
        )

        // One dialog result fills the source control as the source language and its paired control
        // as the destination.
        srcControls.parseTranslationResultAsSrcLanguage(dialogResult)
        pairedWordControls!!.parseTranslationResultAsDestLanguage(dialogResult)
    }
}
