/*
 * Continues a Yandex lookup once its result dialog closes. When the dialog returns OK with
 * translations, it counts the use and applies the result to the source and paired controls. If
 * some translated words qualify, their transcriptions are fetched in the background before the
 * result is applied. Each applied result ends in onFinish on the owning YandexTranslation.
 */
package com.syladex.fc.presentation.dialogs.translation

import androidx.lifecycle.lifecycleScope
import com.syladex.fc.presentation.controls.WordControl
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.services.counters.enums.TimersCounterType
import app.util2.*
import com.syladex.core.languages.LanguageType as Language
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The language types are nullable but are read with !! as soon as a result is applied.
 */
class YandexTranslationResultListener(private val translation: YandexTranslation, private val srcLanguageType: Language?, private val dstLanguageType: Language?) : OnTranslationResultListener {

    override fun onResult(result: TranslationDialogResult) {
        // A cancelled dialog or an empty translation map ends the operation without counting a
        // use.
        if (result.result != DialogResultType.OK || result.translations.isEmptyMap()) {
            translation.onFinish()
            return
        }

        // If _srcControls was already cleared, nothing is applied and onFinish is not called from
        // here.
        val control = translation._srcControls
        if (control != null) {
            translation._translationUsingTimersCounter.increaseTimesForTranslation(TimersCounterType.YANDEX_DICTIONARY)
            val pairedWordControls = control.wordItem.getPairedWordControls(control)
            val native = control.isNativeFieldHided
            val foreign = pairedWordControls.isNativeFieldHided
            // The flag is true only when the paired control's native field is hidden and the
            // source's is not. For example, foreign=true and native=false give true, while both
            // true give false.
            val parseUndFinish = applyResult(control, result, if (foreign && !native) true else false, pairedWordControls, translation)
            val words = translation.findWordTranslationForIPATranscriptionSearching(srcLanguageType!!, dstLanguageType!!, result)
            if (words != null) {
                // lifecycleScope runs this on the main thread: the progress dialog is shown there,
                // the transcriptions are fetched on IO, and the Runnable runs only afterwards, so
                // the controls get the filled-in transcriptions.
                translation._activityWrapper.getActivity().lifecycleScope.launch {
                    translation._progressDialog.show()
                    withContext(Dispatchers.IO) {
                        translation.tryToGetIPATranscription(srcLanguageType!!, dstLanguageType!!, result)
                    }
                    parseUndFinish.run()
                }
            } else {
                parseUndFinish.run()
            }
        }
    }

    /**
     * Returns the work without running it: it parses the result into the source control with the
     * hidden flag, then into the paired control, then calls onFinish, which dismisses the progress
     * dialog.
     */
    private fun applyResult(srcControls: WordControl, result: TranslationDialogResult, hided: Boolean, pairedWordControls: WordControl?, translation: YandexTranslation) = Runnable {
        srcControls.parseTranslationResultAsSrcLanguage(result, hided)
        pairedWordControls!!.parseTranslationResultAsDestLanguage(result)
        translation.onFinish()
    }
}
