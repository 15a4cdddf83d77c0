/*
 * Backs a text-to-speech settings dialog: it reads the mediator's check info (mode and language
 * codes), then builds per-language voice lists and a chosen voice from TtsManager and stored
 * preferences. Each edit event rebuilds VoiceTuningInfo snapshots from preferences, changes one,
 * writes it back through updateSettings and publishes an UpdateVoiceInformation to the
 * updateLanguages state. Non-premium users are held to free limits: a blocked value is not saved,
 * the unchanged data is republished and the premium info dialog is shown. onInit must run before
 * any handler, because every preference lookup reads the lateinit _checkInfo; onViewDestroy
 * signals the mediator and resets.
 */
package com.syladex.fc.presentation.dialogfragments.view_models

import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.ExtendedVisibleState
import com.syladex.fc.app.states.ViewState
import com.syladex.fc.app.states.VisibleState
import com.syladex.fc.infrastructure.implementation.tts_settings.settings.TtsEssentialSettings
import com.syladex.fc.infrastructure.implementation.tts_settings.settings.TtsExtraSettings
import com.syladex.fc.infrastructure.implementation.tts_settings.settings.TtsSettingsParameterPauseBetweenRepeats
import com.syladex.fc.infrastructure.implementation.tts_settings.settings.TtsSettingsParameterSaySampleTimes
import com.syladex.fc.infrastructure.implementation.tts_settings.settings.TtsSettingsParameterSayWordTimes
import com.syladex.fc.infrastructure.implementation.tts_settings.utils.TtsSettingsUtils
import com.syladex.fc.infrastructure.implementation.tts_settings.utils.TtsVoiceUtils
import com.syladex.fc.infrastructure.implementation.tts_settings.value_objects.VoiceInfo
import com.syladex.fc.infrastructure.preferences.TtsPreferences
import com.syladex.fc.presentation.dialogfragments.infos.CurrentVoiceSettings
import com.syladex.fc.presentation.dialogfragments.infos.UpdateVoiceInformation
import com.syladex.fc.presentation.dialogfragments.infos.VoiceListDialogInfo
import com.syladex.fc.presentation.dialogfragments.infos.VoiceTuningInfo
import com.syladex.fc.presentation.mediators.TtsSettingsMediator
import com.syladex.fc.services.billing.BillingService
import kotlinx.coroutines.CoroutineScope
import com.syladex.core.languages.LanguageType
import app.util2.Logger
import tts.TtsSettingsMode
import app.tts.TtsManager
import tts.data.TtsVoice

class TtsSettingsViewModel(
    billingService: BillingService,
    ttsSettingsMediator: TtsSettingsMediator,
    ttsManager: TtsManager,
    log: Logger,
    ttsPreferences: TtsPreferences,
    coroutineScope: CoroutineScope
) : ViewModel(coroutineScope) {

    /**
     * Filled once by detectsLanguages; its order sets the order of the tuning entries sent to the
     * view.
     */
    private val _supportedLanguages: MutableList<LanguageType> = mutableListOf()
    /**
     * Only languages with a non-empty voice map get a key here, and every public handler checks
     * membership in this map before doing anything.
     */
    private val _supportedVoices: MutableMap<LanguageType, List<VoiceInfo>> = mutableMapOf()
    /**
     * Voice chosen per language; getCurrentVoiceSettings returns null for a language without an
     * entry, which drops that language from the tuning list.
     */
    private val _currentVoices: MutableMap<LanguageType, VoiceInfo> = mutableMapOf()
    /**
     * Snapshot taken when the voice list dialog opens; cancel restores from it and onSayTestPhrase
     * re-saves the voice only when a snapshot exists.
     */
    private val _currentVoiceSettings: MutableMap<LanguageType, CurrentVoiceSettings> = mutableMapOf()
    private val _billingService = billingService
    private val _ttsSettingsMediator = ttsSettingsMediator
    private val _ttsManager = ttsManager
    private val _log = log
    /**
     * Set in onInit; reading it earlier throws UninitializedPropertyAccessException, so no
     * preference access may happen before onInit.
     */
    private lateinit var _checkInfo: TtsSettingsMediator.CheckInfo
    private val _ttsSettingsPreferences = ttsPreferences

    val closeApp = ActionState(scope)
    val showVoiceListDialog = ExtendedVisibleState<VoiceListDialogInfo>(scope)
    val updateLanguages = ViewState<UpdateVoiceInformation>(scope)
    val updateMode = ViewState<TtsSettingsMode>(scope)
    val showPremiumInfoDialog = VisibleState(scope)
    val showPremiumDialog = VisibleState(scope)
    val showMoreProfileInformationDialog = VisibleState(scope)
    val showPremiumSettingsInFreeVersion = VisibleState(scope)

    /**
     * Voice lists are built only when there is at least one language and the speaker is ready;
     * otherwise only the language list is filled and the maps stay empty.
     */
    private fun detectsLanguages() {
        // fill whole list of supported languages.
        _ttsSettingsMediator.checkTtsLanguages.languages.forEach {
            val lang = LanguageType.fromCode(it.code)
            _supportedLanguages.add(lang)
        }
        if (_supportedLanguages.isNotEmpty() && _ttsManager.isSpeakerReady()) {
            // get voices for each language
            _supportedLanguages.forEach {
                val voices = _ttsManager.currentSettings?.getVoiceMap(it) ?: emptyMap()
                if (voices.isNotEmpty()) {
                    val choosableVoices = TtsVoiceUtils.generateNiceListOfVoices(voices)
                    _supportedVoices[it] = choosableVoices
                    val settings = getTtsEssentialSettings(it)
                    // The stored voice key wins; without stored settings the first key of the raw
                    // voice map is used, before any filtering by generateNiceListOfVoices.
                    val key = settings?.voiceKey ?: voices.values.first().key
                    val voiceInfo = choosableVoices.find { voiceInfo -> voiceInfo.ttsVoice.key == key }
                    if (voiceInfo != null) {
                        _currentVoices[it] = voiceInfo
                    } else if (choosableVoices.isNotEmpty()) {
                        // Fallback when the key is not in the filtered list, e.g. the raw map's
                        // first voice was filtered out: the last filtered entry becomes current.
                        _currentVoices[it] = choosableVoices.last()
                    }
                }
            }
        }
    }

    /**
     * Combines the current voice with stored essential and extra settings, or defaults when none
     * are stored (essential defaults depend on the voice name); the three parameters are copied so
     * edits to the result do not change the loaded extra settings.
     */
    private fun getCurrentVoiceSettings(language: LanguageType): CurrentVoiceSettings? {
        _currentVoices[language]?.let {
            val settings = getTtsEssentialSettings(language)
                ?: TtsSettingsUtils.get().getDefaultTtsEssentialSettings(it.ttsVoiceName)
            val extraSettings = getTtsExtraSettings(language) ?: TtsSettingsUtils.get().getDefaultTtsExtraSettings()
            return CurrentVoiceSettings(
                it,
                settings.speechRate,
                extraSettings.params.sayWordTimes.copy(),
                extraSettings.params.saySampleTimes.copy(),
                extraSettings.params.pauseBetweenRepeats.copy()
            )
        }
        return null
    }

    private fun getTtsEssentialSettings(language: LanguageType): TtsEssentialSettings? {
        return _ttsSettingsPreferences.getTtsEssentialSettings(language, _checkInfo.mode)
    }

    private fun getTtsExtraSettings(language: LanguageType): TtsExtraSettings? {
        return _ttsSettingsPreferences.getTtsExtraSettings(language, _checkInfo.mode)
    }

    /**
     * Every call re-reads preferences, so each returned list is a fresh set of objects; changes
     * reach storage only through updateSettings.
     */
    private fun getTuningVoices(): List<VoiceTuningInfo> {
        return _supportedLanguages.mapNotNull { language ->
            val voiceSettings = getCurrentVoiceSettings(language)
            voiceSettings?.let {
                return@mapNotNull VoiceTuningInfo(language, voiceSettings)
            }
            return@mapNotNull null
        }
    }

    private fun updateLanguages() {
        val tuningVoices = getTuningVoices()

        // Re-reads the premium status each time instead of caching it, so a purchase made while
        // the dialog is open shows on the next publish.
        updateLanguages.update(UpdateVoiceInformation(tuningVoices, _billingService.isPremium()))
        if (_billingService.isPremium()) {
            showPremiumSettingsInFreeVersion.hide()
        } else {

            // show message is the free version with the following conditions
            // - more then one time needs to say the word
            // - more then zero time needs to pronounce the sample
            if (!tuningVoices.all {
                    (it.currentVoice.sayWordTimes.times <= 1
                            && it.currentVoice.saySampleTimes.times <= 0)// TODO: it doesn't take into account speech rate and pause between words
                }) {
                showPremiumSettingsInFreeVersion.show()
            } else {
                showPremiumSettingsInFreeVersion.hide()
            }
        }
    }

    /**
     * Loads stored settings or defaults, overwrites speech rate, voice key and package code, then
     * does the same for the three extra parameters, so both records are always written for this
     * language and mode.
     */
    private fun updateSettings(voiceInfo: VoiceTuningInfo) {
        var essentialSettings = _ttsSettingsPreferences.getTtsEssentialSettings(voiceInfo.language, _checkInfo.mode)
        if (essentialSettings == null) {
            essentialSettings =
                TtsSettingsUtils.get().getDefaultTtsEssentialSettings(voiceInfo.currentVoice.info.ttsVoiceName)
        }
        essentialSettings.speechRate = voiceInfo.currentVoice.speechRate
        essentialSettings.voiceKey = voiceInfo.currentVoice.info.ttsVoice.key
        // apply the stored package code
        essentialSettings.packageCode = _ttsSettingsPreferences.getTtsPackageCode() ?: ""
        _ttsSettingsPreferences.setTtsEssentialSettings(
            voiceInfo.language,
            _checkInfo.mode,
            essentialSettings
        )

        var extraSettings = _ttsSettingsPreferences.getTtsExtraSettings(voiceInfo.language, _checkInfo.mode)
        if (extraSettings == null) {
            extraSettings = TtsSettingsUtils.get().getDefaultTtsExtraSettings()
        }
        // set is called once per parameter, each with its own copy, so the stored object does not
        // share state with the tuning snapshot.
        extraSettings.params.set(voiceInfo.currentVoice.sayWordTimes.copy())
        extraSettings.params.set(voiceInfo.currentVoice.saySampleTimes.copy())
        extraSettings.params.set(voiceInfo.currentVoice.pauseBetweenRepeats.copy())
        _ttsSettingsPreferences.setTtsExtraSettings(
            voiceInfo.language,
            _checkInfo.mode,
            extraSettings
        )
    }

    /**
     * The voice key must exist in the language's list, because first throws NoSuchElementException
     * when nothing matches; the current voice is changed before the tuning list is rebuilt so the
     * rebuild already uses it.
     */
    private fun updateSettingsWithNewVoice(
        language: LanguageType,
        voice: TtsVoice
    ) {
        _supportedVoices[language]?.let { voices ->
            val chosenVoiceInfo = voices.first { _voiceInfo -> _voiceInfo.ttsVoice.key == voice.key }
            _currentVoices[language] = chosenVoiceInfo
        }

        val voiceInfo = getTuningVoices().find { info -> language == info.language }
        if (voiceInfo != null) {
            // Assigns the passed voice object so updateSettings stores this voice's key.
            voiceInfo.currentVoice.info.ttsVoice = voice
            updateSettings(voiceInfo)
        }
    }

    /**
     * Steps down by 0.5 and refuses values below zero; e.g. 0.5 becomes 0.0 and is saved, but 0.3
     * would give -0.2 and the call returns with nothing saved or published. Free users get the
     * republished data and the info dialog whatever the value.
     */
    fun onDecreasePauseBetweenRepeats(language: LanguageType, pause: Float) {
        if (language in _supportedVoices.keys) {
            if (_billingService.isPremium()) {
                val newPauseBetweenRepeats = pause - 0.5f
                if (newPauseBetweenRepeats >= 0) {
                    // perform Update current voice settings
                    val tunningVoices = getTuningVoices()

                    val voiceInfo = tunningVoices.find { info -> info.language == language }
                    if (voiceInfo != null) {
                        voiceInfo.currentVoice.pauseBetweenRepeats =
                            TtsSettingsParameterPauseBetweenRepeats(newPauseBetweenRepeats)
                        updateSettings(voiceInfo)
                    }
                    updateLanguages(tunningVoices)
                    return
                }
            } else {
                updateLanguages()
                showPremiumInfoDialog.show()
                return
            }
        }
    }

    /**
     * Steps up by 0.5 with an upper bound of 10; e.g. 9.5 becomes 10 and is saved, while 10 would
     * give 10.5 and the call does nothing.
     */
    fun onIncreasePauseBetweenRepeats(language: LanguageType, pause: Float) {
        if (language in _supportedVoices.keys) {
            if (_billingService.isPremium()) {
                val newPauseBetweenRepeats = pause + 0.5f
                if (newPauseBetweenRepeats <= 10) {
                    // perform Update current voice settings
                    val tunningVoices = getTuningVoices()

                    val voiceInfo = tunningVoices.find { info -> info.language == language }
                    if (voiceInfo != null) {
                        voiceInfo.currentVoice.pauseBetweenRepeats =
                            TtsSettingsParameterPauseBetweenRepeats(newPauseBetweenRepeats)
                        updateSettings(voiceInfo)
                    }
                    updateLanguages(tunningVoices)
                    return
                }
            } else {
                updateLanguages()
                showPremiumInfoDialog.show()
                return
            }
        }
    }

    override fun onInit() {
        _checkInfo = _ttsSettingsMediator.checkTtsLanguages
        // With mode NONE or no languages, detection is skipped, the lists stay empty and
        // onViewCreate closes the dialog.
        if (_checkInfo.mode != TtsSettingsMode.NONE && _checkInfo.languages.isNotEmpty()) {
            detectsLanguages()
        }
    }

    fun onMoreProfileInformationOkPressed() {
        // do nothing
    }

    fun onMoreProfileInformationPressed() {
        showMoreProfileInformationDialog.show()
    }

    fun onOkButtonPressed() {
        closeApp.act()
    }

    fun onPremiumInfoDialogShowPressed() {
        showPremiumDialog.show()
    }

    override fun onReset() {
        // do nothing
    }

    /**
     * Free users may only set 0; any other value, e.g. 1, is rejected and the stored values are
     * republished so the view returns to them.
     */
    fun onSaySampleTimesChanges(language: LanguageType, times: Int) {
        if (language in _supportedVoices.keys) {
            if (times != 0 && !_billingService.isPremium()) {
                updateLanguages()
                showPremiumInfoDialog.show()
                return
            }
            val tunningVoices = getTuningVoices()
            val voiceInfo = tunningVoices.find { info -> info.language == language }
            if (voiceInfo != null) {
                voiceInfo.currentVoice.saySampleTimes =
                    TtsSettingsParameterSaySampleTimes(times)
                updateSettings(voiceInfo)
            }
            updateLanguages(tunningVoices)
        }
    }

    /**
     * Does nothing unless the speaker is ready and the language is supported; the language's
     * localized name is spoken as the sample phrase, in the current mode.
     */
    fun onSayTestPhrase(language: LanguageType, voice: TtsVoice) {
        if (_ttsManager.isSpeakerReady()) {
            val capabilities = _ttsManager.currentSettings
            if (capabilities != null && capabilities.isLanguageSupported(language)) {
                // Re-saves the voice only during a voice dialog session, i.e. after onVoicePressed
                // stored a snapshot for this language.
                _currentVoiceSettings[language]?.let {
                    updateSettingsWithNewVoice(language, voice)
                }
                _ttsManager.speak(TtsManager.localizedLanguageName(language), language, _checkInfo.mode)
            }
        }
    }

    fun onSayWordTimesChanges(language: LanguageType, times: Int) {
        if (language in _supportedVoices.keys) {
            // Free users may say the word at most once; e.g. 2 is rejected with the info dialog
            // and nothing is saved.
            if (times > 1 && !_billingService.isPremium()) {
                // show message that this value is not for the free version
                updateLanguages()
                showPremiumInfoDialog.show()
                return
            }
            val tunningVoices = getTuningVoices()
            val voiceInfo = tunningVoices.find { info -> info.language == language }
            if (voiceInfo != null) {
                voiceInfo.currentVoice.sayWordTimes =
                    TtsSettingsParameterSayWordTimes(times)
                updateSettings(voiceInfo)
            }
            updateLanguages(tunningVoices)
        }
    }

    /**
     * No premium check here: the new rate is saved for every user, then spoken as immediate
     * feedback.
     */
    fun onSpeechRateChanged(language: LanguageType, rate: Float) {
        if (language in _supportedVoices.keys) {
            // update voiceInfo in the list of current voices
            val voiceInfo = getTuningVoices().find { info -> info.language == language }
            if (voiceInfo != null) {
                voiceInfo.currentVoice.speechRate = rate
                updateSettings(voiceInfo)
                // sayTestPhrase with the new speed rate ( provide immediate feedback )
                onSayTestPhrase(language, voiceInfo.currentVoice.info.ttsVoice)
            }
        }
    }

    fun onViewCreate() {
        // Same readiness test as detectsLanguages; if it fails, the dialog closes at once.
        if (_supportedLanguages.isNotEmpty() && _ttsManager.isSpeakerReady()) {
            updateLanguages()
            updateMode.update(_checkInfo.mode)
        } else {
            // nothing to tune, close the dialog
            closeApp.act()
        }
    }

    fun onViewDestroy() {
        // notify that the languages have been tuned
        _ttsSettingsMediator.signalTtsLanguagesTuned.signal(true)
        reset()
    }

    /**
     * The snapshot is stored before the dialog is shown, so cancel can restore the voice that was
     * current when it opened.
     */
    fun onVoicePressed(language: LanguageType) {
        // show dialog
        if (language in _supportedVoices.keys) {
            val currentVoiceSettings = getCurrentVoiceSettings(language)
            val voices = _supportedVoices[language]
            if (currentVoiceSettings != null && voices != null) {
                _currentVoiceSettings[language] = currentVoiceSettings
                showVoiceListDialog.show(VoiceListDialogInfo(language, voices, currentVoiceSettings))
            }
        }
    }

    fun onVoiceTuningFinishedAccepted(language: LanguageType, voice: TtsVoice) {
        // Saves the accepted voice, then republishes without recomputing the free-version banner.
        updateSettingsWithNewVoice(language, voice)
        updateLanguages.update(UpdateVoiceInformation(getTuningVoices(), _billingService.isPremium()))
    }

    fun onVoiceTuningFinishedCanceled(language: LanguageType) {
        if (language in _supportedVoices.keys) {
            _currentVoiceSettings[language]?.let {
                // Restores the voice from the snapshot taken when the dialog opened; the snapshot
                // stays in the map afterwards.
                updateSettingsWithNewVoice(language, it.info.ttsVoice)
            }
            updateLanguages.update(UpdateVoiceInformation(getTuningVoices(), _billingService.isPremium()))
        }
    }

    /**
     * Same publishing and banner logic as updateLanguages(), but for a list already built and
     * edited, so it needs no second read from preferences.
     */
    private fun updateLanguages(voiceInfo: List<VoiceTuningInfo>) {
        updateLanguages.update(UpdateVoiceInformation(voiceInfo, _billingService.isPremium()))
        if (_billingService.isPremium()) {
            showPremiumSettingsInFreeVersion.hide()
        } else {
            // show message is the free version with the following conditions
            // - more then one time needs to say the word
            // - more then zero time needs to pronounce the sample
            if (!voiceInfo.all {
                    (it.currentVoice.sayWordTimes.times <= 1
                            && it.currentVoice.saySampleTimes.times <= 0)// TODO: it doesn't take into account speech rate and pause between words
                }) {
                showPremiumSettingsInFreeVersion.show()
            } else {
                showPremiumSettingsInFreeVersion.hide()
            }
        }
    }
}
