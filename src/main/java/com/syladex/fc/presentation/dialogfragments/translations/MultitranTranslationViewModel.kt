/*
 * Holds the translation dialog's state as three LiveProperty values observed by the fragment:
 * closeSignal, showTranslations and enablePositiveButton. On start it takes the pending lookup
 * response from DBModel, works out which language may be spoken and whether to show the hint, and
 * publishes a TranslationInformation. Check changes toggle the positive button and are counted
 * toward the hint; positive writes the checked map into DBModel and raises closeSignal. For
 * non-premium users, usage counters are loaded on start, saved on stop and increased after a
 * confirmed non-empty choice.
 */
package com.syladex.fc.presentation.dialogfragments.translations

import com.syladex.core.languages.LanguageType as Language
import app.grammar.LanguagePair2 as LanguagePair
import translation.LookupResponse
import translation.Translation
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

class MultitranTranslationViewModel(dbModel: DBModel,
                                    log: Logger,
                                    ttsManager: TtsManager,
                                    billingService: BillingService,
                                    translationUsingTimesCounter: TranslationUsingTimesCounter,
                                    preferences: PreferenceParams,
                                    parentCoroutineScope: CoroutineScope,
) : ViewModel(parentCoroutineScope) {

    private val _log: Logger
    private val _ttsManager: TtsManager
    private val _billingService: BillingService
    private val _translationUsingTimesCounter: TranslationUsingTimesCounter
    private val _preferences: PreferenceParams
    private val _dbModel: DBModel
    /**
     * Backed by the preferences; its MULTITRAN count goes up on every check change and is queried
     * whenever translations are published.
     */
    private val _showHintTypes: ShowHintTimes
    val closeSignal: LiveProperty<Boolean>
    val showTranslations: LiveProperty<TranslationInformation?>
    val enablePositiveButton: LiveProperty<Boolean>

    init {
        this._log = log
        this._ttsManager = ttsManager
        this._billingService = billingService
        this._translationUsingTimesCounter = translationUsingTimesCounter
        this._preferences = preferences
        this._dbModel = dbModel
        this._showHintTypes = ShowHintTimes(preferences)
        // The initial false, null and false values mean the dialog stays open, shows nothing and
        // keeps positive disabled until these are set.
        this.closeSignal = LiveProperty(this.scope, false)
        this.showTranslations = LiveProperty(this.scope, null)
        this.enablePositiveButton = LiveProperty(this.scope, false)
    }

    fun onCheckedTranslation(checkedTranslation: Map<Translation, CheckedTranslations>) {
        // Counted on every check change, including unchecking.
        _showHintTypes.increaseShowHintTimes(TranslatorType.MULTITRAN)
        // An empty map disables positive; unchecking the last item sends an empty map, so the
        // value becomes false.
        enablePositiveButton.value = !checkedTranslation.isEmpty()
    }

    fun onPositivePressed(checkedTranslation: Map<Translation, CheckedTranslations>) {
        if (!checkedTranslation.isEmpty()) {
            // Only a non-empty choice counts as usage.
            increaseTranslationsUsage()
        }
        // The result is written even when the map is empty, so DBModel receives MULTITRAN with no
        // entries before the dialog closes.
        _dbModel.checkedTranslation.value = DBModel.TranslationResultInformation(TranslatorType.MULTITRAN, checkedTranslation)
        closeSignal.value = true
    }

    fun onCancelPressed() {
        // Cancel closes without writing anything to DBModel.
        closeSignal.value = true
    }

    fun onSayButtonPressed(text: String, language: Language) {
        // If the speaker is not ready, the request is dropped without notice.
        if (_ttsManager.isSpeakerReady()) {
            _ttsManager.speak(text, language, TtsSettingsMode.GENERAL)
        }
    }

    fun onStart() {
        // With no pending result, nothing is published and the dialog stays empty.
        if (_dbModel.multitranTranslationResult != null) {
            this.onTranslation(_dbModel.multitranTranslationResult)
        }
        // Loading here pairs with saving in onStop for each start/stop cycle.
        if (!_billingService.isPremium()) {
            _translationUsingTimesCounter.loadRestrictionTimes()
        }
    }

    fun onStop() {
        if (!_billingService.isPremium()) {
            _translationUsingTimesCounter.saveRestrictionTimes()
        }
    }

    fun onCreate() {
        this.init()
    }

    override fun onInit() { }

    fun onDestroy() { reset() }

    override fun onReset() { }

    private fun increaseTranslationsUsage() {
        if (!_billingService.isPremium()) {
            _translationUsingTimesCounter.increaseTimesForTranslation(TimersCounterType.MULTITRAN)
        }
    }

    private fun onTranslation(result: LookupResponse?) {
        // A null response publishes nothing.
        if (result == null) { return }

        val expectedLanguagePair = LanguagePair()
        expectedLanguagePair.languages[0] = result.sourceLanguage
        expectedLanguagePair.languages[1] = result.targetLanguage

        // Only the counterpart of the native language can be spoken, if the current TTS settings support it
        val ttsSupportedLanguages: MutableSet<Language> = LinkedHashSet()
        // Only one language is ever added, and only when the speaker is ready, the pair covers the
        // native language, a match is found, the current settings support it and the match is in
        // the pair; otherwise the set stays empty and no speak buttons are offered.
        if (_ttsManager.isSpeakerReady()) {
            val ttsLanguage = _preferences.getNativeLanguage()
            if (expectedLanguagePair.isCovered(ttsLanguage)) {
                val ttsLanguageMatch = expectedLanguagePair.findMatch(ttsLanguage)
                if (ttsLanguageMatch != null) {
                    val voiceSelector = _ttsManager.currentSettings
                    if (voiceSelector != null && voiceSelector.isLanguageSupported(ttsLanguageMatch) && expectedLanguagePair.languages.contains(ttsLanguageMatch)) {
                        ttsSupportedLanguages.add(ttsLanguageMatch)
                    }
                }
            }
        }

        // The hint flag is read at publish time, so earlier check changes already count toward it.
        showTranslations.value = TranslationInformation(result, ttsSupportedLanguages, _showHintTypes.showHintType(TranslatorType.MULTITRAN))
    }

    /**
     * Carried through showTranslations to the fragment, which rebuilds its layouts from it.
     */
    data class TranslationInformation(val translationResult: LookupResponse, val supportedTtsLanguages: Set<Language>, val showHint: Boolean)
}
