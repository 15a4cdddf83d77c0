/*
 * Drives the dialog that shows dictionary lookup results. onStart takes any stored lookup from the
 * DB model, works out which language can be spoken aloud, and publishes it with a hint flag
 * through showTranslations. Changes to the checked translations toggle the positive button and
 * raise the hint counter. Confirming writes the checked map back into the DB model and raises
 * closeSignal. For non-premium users a usage counter is loaded on start, saved on stop, and raised
 * when a non-empty selection is confirmed, while onCreate and onDestroy forward to the base init
 * and reset.
 */
package com.syladex.fc.presentation.dialogfragments.translations

import translation.LookupResponse
import translation.Translation
import com.syladex.core.languages.LanguageType
import app.grammar.LanguagePair2
import app.tts.TtsManager
import tts.TtsSettingsMode
import app.util2.Logger
import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.data.models.DBModel
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.presentation.controls.views.CheckedTranslations
import com.syladex.fc.presentation.dialogfragments.utils.ShowHintTimes
import com.syladex.fc.presentation.enums.TranslatorType
import com.syladex.fc.services.billing.BillingService
import com.syladex.fc.services.counters.TranslationUsingTimesCounter
import com.syladex.fc.services.counters.enums.TimersCounterType
import kotlinx.coroutines.CoroutineScope

class YandexTranslationViewModel(
    private val _dbModel: DBModel,
    private val _log: Logger,
    private val _ttsManager: TtsManager,
    private val _billingService: BillingService,
    private val _translationUsingTimesCounter : TranslationUsingTimesCounter,
    private val _preferences: PreferenceParams,
    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {
    /**
     * Carries the lookup, the languages whose text can be spoken, and whether the hint should be
     * shown.
     */
    data class YandexTranslationsInformation(
        val translationResult: LookupResponse,
        val supportedTtsLanguages: Set<LanguageType>,
        val howHint: Boolean
    )

    private val _showHintTypes = ShowHintTimes(_preferences)

    val showTranslations = LiveProperty<YandexTranslationsInformation?>(scope, null)
    val enablePositiveButton = LiveProperty(scope, false)
    val showYandexDictionaryInformation = LiveProperty<Boolean>(scope, false)
    val closeSignal= LiveProperty<Boolean>(scope, false)

    /**
     * Premium users are never counted, so only non-premium usage moves toward the restriction.
     */
    private fun increaseTranslationsUsage() {
        if (!_billingService.isPremium()) {
            _translationUsingTimesCounter.increaseTimesForTranslation(TimersCounterType.YANDEX_DICTIONARY)
        }
    }

    /**
     * A null result leaves showTranslations unchanged, so the dialog keeps whatever it showed
     * before.
     */
    private fun onTranslation(result : LookupResponse?) {

        result?.let { r ->
            val langPair = LanguagePair2().apply {
                languages[0] = r.sourceLanguage
                languages[1] = r.targetLanguage
            }

            // The set holds at most one language: the pair's match for the native language. It is
            // added only when the speaker is ready, current settings exist and they support that
            // language.
            val supportedTtsLanguages = mutableSetOf<LanguageType>().also { list ->
                if(_ttsManager.isSpeakerReady()) {
                    val nativeLanguage = _preferences.getNativeLanguage()
                    if (langPair.isCovered(nativeLanguage)) {
                        val matchedLanguage = langPair.findMatch(nativeLanguage)
                        if (matchedLanguage != null) {
                            _ttsManager.currentSettings?.let { voiceSelector ->
                                if (voiceSelector.isLanguageSupported(matchedLanguage) && langPair.languages.contains(matchedLanguage)) {
                                    list.add(matchedLanguage)
                                }
                            }
                        }
                    }
                }
            }

            // The hint flag is read here, before any later check in this dialog raises the count.
            val yandexTranslationsInformation = YandexTranslationsInformation(r, supportedTtsLanguages, _showHintTypes.showHintType(TranslatorType.YANDEX))
            showTranslations.value = yandexTranslationsInformation
        }
    }

    fun onYandexLabelPressed() {
        showYandexDictionaryInformation.value = true
    }

    fun onCancelPressed() {
        closeSignal.value = true
    }

    /**
     * The counter rises only for a non-empty selection, but the map, even when empty, is always
     * written to the DB model before the dialog closes.
     */
    fun onPositivePressed(checkedTranslation: Map<Translation, CheckedTranslations>) {
        if(checkedTranslation.isNotEmpty()) {
            increaseTranslationsUsage()
        }

        _dbModel.checkedTranslation.value = DBModel.TranslationResultInformation(TranslatorType.YANDEX, checkedTranslation)
        closeSignal.value = true
    }


    override fun onInit() {

    }

    override fun onReset() {
    }

    /**
     * Every change to the checked set counts as one hint showing, so a few toggles can hide the
     * hint on later openings.
     */
    fun onCheckedTranslation(checkedTranslation: Map<Translation, CheckedTranslations>) {
        enablePositiveButton.value = !checkedTranslation.isEmpty()
        _showHintTypes.increaseShowHintTimes(TranslatorType.YANDEX)
    }

    /**
     * Taps are ignored without feedback while the speaker is not ready.
     */
    fun onSayButtonPressed(text: String, language: LanguageType) {
        if(_ttsManager.isSpeakerReady()) {
            _ttsManager.speak(text, language, TtsSettingsMode.GENERAL)
        }
    }

    /**
     * Loading here pairs with the save in onStop, and both are skipped for premium users.
     */
    fun onStart() {
        _dbModel.yandexTranslationResult?.let { onTranslation(it) }

        if (!_billingService.isPremium()) {
            _translationUsingTimesCounter.loadRestrictionTimes()
        }
    }

    fun onStop() {
        if (!_billingService.isPremium()) {
            _translationUsingTimesCounter.saveRestrictionTimes()
        }
    }

    fun onCreate(){
        init()
    }

    fun onDestroy(){
        reset()
    }
}
