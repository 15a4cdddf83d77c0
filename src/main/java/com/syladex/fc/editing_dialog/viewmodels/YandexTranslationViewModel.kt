/*
 * Drives a translation dialog. onStart takes the translation result already stored in the DB
 * model. It publishes that result through showTranslations, along with the languages that can be
 * spoken aloud and whether the hint should still appear. Each change to the selection updates the
 * positive button and adds one to the hint counter. Confirming writes the checked translations
 * back to the DB model, tagged as YANDEX, and raises closeSignal. For non-premium users, onStart
 * loads the usage counter's restriction times, a confirmed non-empty selection increments it, and
 * onStop saves it, so onStart is expected to run before the positive press.
 */
package com.syladex.fc.editing_dialog.viewmodels

import I2.TranslationId
import I2.TranslationResult

import P2.TtsManager

import app.util2.Logger
import W4.CoroutineScope

import com.syladex.fc.billing.BillingService
import com.syladex.fc.controls.traslation.CheckedTranslations
import com.syladex.fc.counters.TimersCounterType
import com.syladex.fc.counters.TranslationUsingTimesCounter
import com.syladex.fc.editing.TranslatorType
import com.syladex.fc.editing_dialog.models.DBModel
import com.syladex.fc.editing_dialog.viewmodels.auxiliary.ShowHintTimes
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.preferences.PreferenceParams

import z2.Language
import z2.LanguagePair
import z2.LanguagePosition

class YandexTranslationViewModel(
    dbModel: DBModel,
    log: Logger,
    ttsManager: TtsManager,
    billingService: BillingService,
    translationUsingTimesCounter: TranslationUsingTimesCounter,
    preferences: PreferenceParams,
    parentCoroutineScope: CoroutineScope,
): ViewModel(parentCoroutineScope) {

    /**
     * Holds what the dialog displays: the result, the languages it may voice (an empty set when
     * none qualify), and the hint flag.
     */
    data class YandexTranslationsInformation (
        val translationResult: TranslationResult,
        val supportedTtsLanguages: Set<Language>,
        val howHint: Boolean
    )

    private val _log: Logger = log
    private val _ttsManager = ttsManager
    private val _preferences = preferences
    private val _billingService: BillingService = billingService
    private val _translationUsingTimesCounter = translationUsingTimesCounter
    private val _showHintTypes = ShowHintTimes(preferences)

    private val _dbModel: DBModel = dbModel

    val showTranslations =  LiveProperty<YandexTranslationsInformation?>(scope, null)

    val enablePositiveButton = LiveProperty(scope, false)
    val showYandexDictionaryInformation = LiveProperty(scope, false)

    val closeSignal = LiveProperty(scope, false)


    /**
     * Only non-premium users are counted, so premium usage leaves the counter unchanged.
     */
    private fun increaseTranslationsUsage() {
        if (!_billingService.isPremium) {
            _translationUsingTimesCounter.increaseTimesForTranslation(TimersCounterType.YANDEX_DICTIONARY)
        }
    }


    /**
     * A null result publishes nothing, so showTranslations keeps whatever value it already had.
     */
    private fun onTranslation(result: TranslationResult?) {
        result?.let {
            // The source language goes first and the target second, so the language opposite the
            // user's native one can be looked up below.
            val languagePair = LanguagePair().also {
                it.setLanguage(LanguagePosition.FIRST, result.sourceLanguage)
                it.setLanguage(LanguagePosition.SECOND, result.targetLanguage)
            }

            // Speech is offered only for the language of the pair that isn't the user's native one
            val supportedLanguagesForTTS = mutableSetOf<Language>()
            if (_ttsManager.isTtsAvailable()) {
                val userLanguage = _preferences.nativeLanguage
                // If the native language is neither the source nor the target, the set stays empty
                // and no speech is offered.
                if(languagePair.hasLanguage(userLanguage)) {
                    val ttsLanguage = languagePair.getOppositeLanguage(userLanguage)
                    if (ttsLanguage != null) {
                        val currentVoice = _ttsManager.getTtsVoice()
                        // Without a current voice nothing is added; with one, the language also
                        // needs voice support and speech enabled on the pair.
                        currentVoice?.let { voice ->
                            if(voice.isLanguageSupported(ttsLanguage) && languagePair.isSpeechEnabled(ttsLanguage)) {
                                supportedLanguagesForTTS.add(ttsLanguage)
                            }
                        }
                    }
                }
            }

            // The hint flag is read from the stored count at the moment of display, so changes to
            // the count show up only the next time this runs.
            showTranslations.setValue(YandexTranslationsInformation(result, supportedLanguagesForTTS, _showHintTypes.showHintType(
                TranslatorType.YANDEX)))
        }
    }

    fun onCancelPressed() {
        closeSignal.setValue(true)
    }

    fun onCheckedTranslation(checkedTranslation: Map<TranslationId, CheckedTranslations>) {
        // An empty map disables the button, and any checked translation enables it.
        enablePositiveButton.setValue(!checkedTranslation.isEmpty())
        // Each selection change counts as one hint view. With a threshold of 3, the fourth change
        // hides the hint on later displays.
        _showHintTypes.increaseShowHintTimes(TranslatorType.YANDEX)
    }

    fun onCreate() {
        init()
    }

    fun onDestroy() {
        reset()
    }

    override fun onInit() {

    }

    fun onPositivePressed(checkedTranslation: Map<TranslationId, CheckedTranslations>) {

        // Usage is counted only when something was chosen, but the result is still written and the
        // dialog still closes when the map is empty.
        if (!checkedTranslation.isEmpty()) {
            increaseTranslationsUsage()
        }

        // The selection leaves this dialog through the DB model, tagged with the YANDEX translator
        // type.
        _dbModel.checkedTranslation.setValue(DBModel.TranslationResultInformation(
            TranslatorType.YANDEX,
            checkedTranslation))

        closeSignal.setValue(true);
    }

    override fun onReset() {

    }

    /**
     * When TTS is unavailable the press does nothing.
     */
    fun onSayButtonPressed(text: String, language: Language) {
        if (_ttsManager.isTtsAvailable()) {
            _ttsManager.say(text, language)
        }
    }

    fun onStart() {
        // The stored result is republished on every start; nothing is shown when the DB model
        // holds none.
        _dbModel.yandexTranslationResult?.let { onTranslation(_dbModel.yandexTranslationResult) }
        // The times loaded here are written back in onStop; premium users skip both steps.
        if (!_billingService.isPremium) {
            _translationUsingTimesCounter.loadRestrictionTimes()
        }
    }

    fun onStop() {
        if (!_billingService.isPremium) {
            _translationUsingTimesCounter.saveRestrictionTimes()
        }
    }

    fun onYandexLabelPressed() {
        showYandexDictionaryInformation.setValue(true)
    }

}
