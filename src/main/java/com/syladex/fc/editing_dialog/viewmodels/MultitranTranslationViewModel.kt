/*
 * Shows a Multitran translation result taken from DBModel and writes the user's checked
 * translations back to DBModel. onStart wraps the stored result with the languages that can be
 * spoken and a hint flag, and publishes it through showTranslations. For non-premium users,
 * onStart loads the usage counters, onStop saves them, and confirming a non-empty selection
 * increments the Multitran count. The dialog is closed by raising closeSignal.
 */
package com.syladex.fc.editing_dialog.viewmodels

import I2.WordKey
import I2.TranslationResult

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
import z2.LanguageSlot
import z2.LanguageMap
import P2.TtsManager

class MultitranTranslationViewModel(
    private val dbModel: DBModel,
    private val log: Logger,
    private val ttsManager: TtsManager,
    private val billingService: BillingService,
    private val translationUsingTimesCounter: TranslationUsingTimesCounter,
    private val preferences: PreferenceParams,
    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {
    private val showHintTypes = ShowHintTimes(preferences)

    val closeSignal = LiveProperty(_scope, false)
    val showTranslations = LiveProperty<TranslationInformation>(_scope, null)
    val enablePositiveButton = LiveProperty(_scope, false)

    fun onCheckedTranslation(checkedTranslation: Map<WordKey, CheckedTranslations>) {
        // Each selection change counts toward the Multitran hint counter.
        showHintTypes.increaseShowHintTimes(TranslatorType.MULTITRAN)
        // The positive button is enabled only while at least one translation is checked.
        enablePositiveButton.value = !checkedTranslation.isEmpty()
    }

    fun onPositivePressed(checkedTranslation: Map<WordKey, CheckedTranslations>) {
        // An empty selection still gets written back below; it only skips usage counting.
        if (!checkedTranslation.isEmpty()) {
            increaseTranslationsUsage()
        }
        dbModel.checkedTranslation.value = DBModel.TranslationResultInformation(TranslatorType.MULTITRAN, checkedTranslation)
        closeSignal.value = true
    }

    fun onCancelPressed() {
        closeSignal.value = true
    }

    fun onSayButtonPressed(text: String, language: Language) {
        // When TTS is unavailable, the press does nothing.
        if (ttsManager.isAvailable) {
            ttsManager.speak(text, language)
        }
    }

    override fun onInit() {

    }

    override fun onReset() {

    }

    fun onCreate() {
        init()
    }

    fun onStart() {
        dbModel.multitranTranslationResult?.let { onTranslation(it) }
        // The counters are handled only for non-premium users, matching the save in onStop and the
        // increment in increaseTranslationsUsage.
        if (!billingService.isPremium) {
            translationUsingTimesCounter.loadRestrictionTimes()
        }
    }

    fun onDestroy() {
        reset()
    }

    fun onStop() {
        if (!billingService.isPremium) {
            translationUsingTimesCounter.saveRestrictionTimes()
        }
    }

    private fun increaseTranslationsUsage() {
        if (!billingService.isPremium) {
            translationUsingTimesCounter.increaseTimesForTranslation(TimersCounterType.MULTITRAN)
        }
    }

    private fun onTranslation(translationResult: TranslationResult?) {
        translationResult?.let {
            val languageMap = LanguageMap()
            // The source language goes in the FIRST slot and the target in the SECOND, so the
            // native-language lookup below checks both sides.
            languageMap.setLanguage(LanguageSlot.FIRST, it.sourceLanguage())
            languageMap.setLanguage(LanguageSlot.SECOND, it.targetLanguage())

            // Speech is offered only for the native language side, when the TTS engine supports it
            val supportedTtsLanguages = mutableSetOf<Language>()
            if (ttsManager.isAvailable) {
                val nativeLanguage = preferences.nativeLanguage
                if (languageMap.containsLanguage(nativeLanguage)) {
                    val nativeLanguageValue = languageMap.findLanguage(nativeLanguage)
                    if (nativeLanguageValue != null) {
                        val ttsEngine = ttsManager.currentEngine
                        // The engine must support the language, and so must the language map. The
                        // set therefore holds at most the native language. For example, if the
                        // native language is the target and both checks pass, the set has one
                        // element; otherwise it stays empty.
                        if (ttsEngine != null && ttsEngine.supports(nativeLanguageValue) && languageMap.isTtsSupported(nativeLanguageValue)) {
                            supportedTtsLanguages.add(nativeLanguageValue)
                        }
                    }
                }
            }
            // The hint flag comes from the counter that onCheckedTranslation increases.
            showTranslations.value = TranslationInformation(it, supportedTtsLanguages, showHintTypes.showHintType(TranslatorType.MULTITRAN))
        }
    }

    /**
     * This is the payload of showTranslations: the raw result, the languages that can be spoken,
     * and whether to show the Multitran hint.
     */
    data class TranslationInformation (val translationResult: TranslationResult, val supportedTtsLanguages: Set<Language>, val showHint: Boolean)
}
