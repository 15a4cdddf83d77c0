/*
 * Backs a dialog where the user picks and tunes a text-to-speech voice for one language and speech
 * mode, saving the choice to TTS preferences. The language and mode are read from the model in
 * onInit, which must run before onViewCreate. onInit also loads the voice list and the initial
 * voice. UI events then move through shared state: the supported list, the current voice and the
 * snapshot taken when the list dialog opens. Each accepted, cancelled or tested choice is written
 * to preferences and republished through updateLanguages. onViewDestroy tells the mediator that
 * tuning ended.
 */
package com.syladex.fc.dialogfragments.view_models

import B4.CoroutineScope

import C2.TtsManager

import E2.Voice

import F2.TtsMode

import app.util2.Logger as Log
import com.syladex.fc.dialogfragments.infos.CurrentVoiceSettings
import com.syladex.fc.dialogfragments.infos.VoiceListDialogInfo
import com.syladex.fc.dialogfragments.infos.VoiceTuningInfo
import com.syladex.fc.dialogfragments.mediators.TtsSettingsMediator
import com.syladex.fc.dialogfragments.models.SelectTtsVoiceModel
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.mvp.states.ActionState
import com.syladex.fc.mvp.states.ExtendedActionState
import com.syladex.fc.mvp.states.ExtendedVisibleState
import com.syladex.fc.mvp.states.ViewState
import com.syladex.fc.preferences.TtsPreferences
import com.syladex.fc.tts.data.VoiceInfo
import com.syladex.fc.tts.settings.TtsEssentialSettings
import com.syladex.fc.tts.settings.TtsExtraSettings
import com.syladex.fc.tts.settings.TtsSettingsParameterPauseBetweenRepeats
import com.syladex.fc.tts.settings.TtsSettingsParameterSaySampleTimes
import com.syladex.fc.tts.settings.TtsSettingsParameterSayWordTimes
import com.syladex.fc.tts.utils.TtsVoiceUtils

import n2.Language

class SelectTtsVoiceViewModel(
    selectTtsVoiceModel: SelectTtsVoiceModel,
    ttsSettingsMediator: TtsSettingsMediator,
    ttsManager: TtsManager,
    log: Log,
    ttsPreferences: TtsPreferences,
    disposableFactory: ClosableDisposablesFactory,
    coroutineScope: CoroutineScope
) : ViewModel(disposableFactory, coroutineScope) {

    private val _selectTtsVoiceModel = selectTtsVoiceModel
    private val _ttsSettingsMediator = ttsSettingsMediator
    private val _ttsManager = ttsManager
    private val _log = log
    private val _ttsSettingsPreferences = ttsPreferences

    /**
     * Stays null when the model has no language; then no voices load, the preference getters
     * return null and onViewCreate closes the dialog.
     */
    private var _currentLanguage: Language? = null
    private var _currentTtsMode: TtsMode = TtsMode.GENERAL
    /**
     * Cleared and refilled only when the provider returns a non-empty voice map, so an empty
     * result keeps the previous contents.
     */
    private val _supportedVoices = mutableListOf<VoiceInfo>()
    private var _currentVoice: VoiceInfo? = null

    /**
     * Set only by onVoicePressed; onSayTestPhrase needs it before saving anything, and a cancel
     * restores its voice.
     */
    private var _currentVoiceSettings: CurrentVoiceSettings? = null

    /**
     * Starts false; set true by the OK button or when onViewCreate finds no language or no engine.
     */
    private val closeApp = ViewState(_scope, false)
    fun getCloseApp(): ViewState<Boolean> = closeApp

    private val showVoiceListDialog = ExtendedVisibleState<VoiceListDialogInfo>(_scope)
    fun getShowVoiceListDialog(): ExtendedVisibleState<VoiceListDialogInfo> = showVoiceListDialog

    private val openTtsSettings = ActionState(_scope)
    fun getOpenTtsSettings(): ActionState = openTtsSettings

    private val updateLanguages = ViewState<VoiceTuningInfo?>(_scope, null)
    fun getUpdateLanguages(): ViewState<VoiceTuningInfo?> = updateLanguages

    private val askForSamplePhrase = ExtendedActionState<Language>(_scope)
    fun getAskForSamplePhrase(): ExtendedActionState<Language> = askForSamplePhrase

    override fun onInit() {
        // The language must be set before detectsLanguages, which does nothing while it is null.
        _currentLanguage = _selectTtsVoiceModel.currentTtsLanguage.value
        _currentTtsMode = _selectTtsVoiceModel.currentTtsMode.value
        if (_ttsManager.isAvailable()) {
            detectsLanguages()
        }
    }

    /**
     * Chooses the starting voice by key: the key saved for this language and mode, or else the key
     * of the first voice in the provider's map. For example, with no saved settings and a map
     * whose first voice has key "a", the entry with key "a" is picked; if the sorted list has no
     * such key, its last entry is used instead.
     */
    private fun detectsLanguages() {
        val currentLanguage = _currentLanguage
        if ((currentLanguage != null) && _ttsManager.isAvailable()) {
            val voicesLists = _ttsManager.voicesProvider()?.let { provider ->
                provider.voicesFor(currentLanguage)
            } ?: emptyMap()

            if (voicesLists.isNotEmpty()) {
                val niceList = TtsVoiceUtils.generateNiceListOfVoices(voicesLists)
                _supportedVoices.clear()
                _supportedVoices.addAll(niceList)
                val ttsEssentialSettings = getTtsEssentialSettings()
                val defaultVoicekey = ttsEssentialSettings?.voiceKey ?: voicesLists.values.first().key()
                val intVoiceInfo = niceList.find { it.ttsVoice.key() == defaultVoicekey }
                if (intVoiceInfo != null) {
                    _currentVoice = intVoiceInfo
                } else if (niceList.isNotEmpty()) {
                    _currentVoice = niceList.last()
                }
            }
        }
    }
    /**
     * Uses the saved speech rate and repeat parameters when they exist, otherwise the defaults
     * built below. Returns null until detectsLanguages has chosen a voice.
     */
    private fun getCurrentVoiceSettings() : CurrentVoiceSettings? {
        if (_currentVoice != null) {
            val tempVoiceSettings =getTtsEssentialSettings() ?: getDefaultTtsEssentialSettings(_currentVoice!!.ttsVoice.key())
            val tempParamsSettings = getTtsExtraSettings() ?: getDefaultTtsExtraSettings()
            return CurrentVoiceSettings(
                _currentVoice!!,
                tempVoiceSettings.speechRate,
                tempParamsSettings.params.sayWordTimes.clone(),
                tempParamsSettings.params.saySampleTimes.clone(),
                tempParamsSettings.params.pauseBetweenRepeats.clone()
            )
        }
        return null
    }

    fun onOpenTtsSettingsPressed() {
        openTtsSettings.act()
    }

    fun onOkButtonPressed() {
        closeApp.update(true)
    }

    /**
     * Default speech rate is 1.0; the key is empty unless a caller supplies one.
     */
    private fun getDefaultTtsEssentialSettings(ttsVoiceKey: String = "") : TtsEssentialSettings {
        val result = TtsEssentialSettings()
        result.voiceKey = ttsVoiceKey
        result.speechRate = 1.0f
        return result
    }

    /**
     * Defaults: say the word once, play the sample zero times, and pause 0.5 between repeats.
     */
    private fun getDefaultTtsExtraSettings() : TtsExtraSettings {
        val result = TtsExtraSettings()
        result.params.set(TtsSettingsParameterSayWordTimes(1))
        result.params.set(TtsSettingsParameterSaySampleTimes(0))
        result.params.set(TtsSettingsParameterPauseBetweenRepeats(0.5f))
        return result
    }


    /**
     * Settings are stored per language and mode, so a missing language yields null rather than a
     * lookup.
     */
    private fun getTtsEssentialSettings() : TtsEssentialSettings? {
        val currentLanguage = _currentLanguage
        return if (currentLanguage != null) {
            _ttsSettingsPreferences.getTtsEssentialSettings(currentLanguage, _currentTtsMode)
        } else {
            null
        }
    }

    private fun getTtsExtraSettings() : TtsExtraSettings? {
        val currentLanguage = _currentLanguage
        return if (currentLanguage != null) {
            _ttsSettingsPreferences.getTtsExtraSettings(currentLanguage, _currentTtsMode)
        } else {
            null
        }
    }

    /**
     * The non-null assertion holds because _currentVoice is set only inside detectsLanguages,
     * which returns early when the language is null.
     */
    private fun getTuningVoice() : VoiceTuningInfo? {
        return getCurrentVoiceSettings()?.let { VoiceTuningInfo(_currentLanguage!!, it) }
    }

    fun onViewDestroy() {
        // Tells listeners that tuning finished before local state is reset.
        _ttsSettingsMediator.signalTtsLanguagesTuned.signal(true)
        reset()
    }

    /**
     * Publishes the tuning data; this can be null when no voice was found even though the engine
     * is available.
     */
    fun onViewCreate() {
        if ((_currentLanguage != null) && _ttsManager.isAvailable()) {
            updateLanguages.update(getTuningVoice())
        } else {
            closeApp.update(true)
        }
    }

    /**
     * Loads stored settings or defaults, then overwrites the speech rate, the voice key and the
     * package code (empty when none is stored) before saving. For extra settings, only word and
     * sample repeat counts are replaced; the pause keeps its stored or default value.
     */
    private fun updateSettings(voiceInfo: VoiceTuningInfo) {
        val ttsEssentialSettings = _ttsSettingsPreferences.getTtsEssentialSettings(voiceInfo.language, _currentTtsMode) ?:
                                            getDefaultTtsEssentialSettings(voiceInfo.currentVoice.info.ttsVoiceName)
        ttsEssentialSettings.speechRate = voiceInfo.currentVoice.speechRate
        ttsEssentialSettings.voiceKey = voiceInfo.currentVoice.info.ttsVoice.key()
        ttsEssentialSettings.packageCode = _ttsSettingsPreferences.getTtsPackageCode() ?: ""
        _ttsSettingsPreferences.setTtsEssentialSettings(voiceInfo.language, _currentTtsMode, ttsEssentialSettings)

        val ttsExtraSettings = _ttsSettingsPreferences.getTtsExtraSettings(voiceInfo.language, _currentTtsMode) ?:
            getDefaultTtsExtraSettings()
        ttsExtraSettings.params.set(voiceInfo.currentVoice.sayWordTimes.clone())
        ttsExtraSettings.params.set(voiceInfo.currentVoice.saySampleTimes.clone())
        _ttsSettingsPreferences.setTtsExtraSettings(voiceInfo.language, _currentTtsMode, ttsExtraSettings)
    }
    /**
     * A voice missing from the supported list leaves _currentVoice unchanged. The passed voice
     * still replaces the one in the tuning data, so its key is what gets saved.
     */
    private fun updateSettingsWithNewVoice(voice: Voice) {
        val newVoice = _supportedVoices.find { it.ttsVoice.key() == voice.key() }
        if (newVoice != null) {
            _currentVoice = newVoice
        }
        val tuningVoice = getTuningVoice()
        if (tuningVoice != null) {
            tuningVoice.currentVoice.info.ttsVoice = voice
            updateSettings(tuningVoice)
        }
    }

    fun onVoicePressed() {
        // The block runs only when a voice is selected; the snapshot is taken here so that a later
        // cancel can restore this voice.
        getCurrentVoiceSettings()?.let { voiceInfo ->
            val currentLanguage = _currentLanguage
            val currentVoice = _currentVoice
            if (currentLanguage != null && voiceInfo != null && currentVoice != null) {
                _currentVoiceSettings = voiceInfo
                showVoiceListDialog.show(
                    VoiceListDialogInfo(currentLanguage, _supportedVoices, voiceInfo)
                )
            }
        }
    }

    /**
     * Does nothing unless the engine is available and the provider reports the language. The voice
     * is saved only after the list dialog has opened, but the sample phrase is requested in either
     * case.
     */
    fun onSayTestPhrase(language: Language, voice: Voice) {
        if (_ttsManager.isAvailable()
            && ((_ttsManager.voicesProvider()?.hasLanguage(language)) == true)) {
            val currentVoiceSettings = _currentVoiceSettings
            if (currentVoiceSettings != null) {
                updateSettingsWithNewVoice(voice)
            }
            askForSamplePhrase.act(language)
        }
    }

    fun onTestPhrase(language: Language, samplePhrase: String) {
        // Speaks in the current mode, so the mode's saved voice and rate apply to the sample.
        _ttsManager.speak(samplePhrase, language, _currentTtsMode)
    }

    override fun onReset() {

    }

    fun onVoiceTuningFinishedAccepted(voice: Voice) {
        // Saves first so that the republished tuning data reads back the new settings.
        updateSettingsWithNewVoice(voice)
        updateLanguages.update(getTuningVoice())
    }

    fun onVoiceTuningFinishedCanceled() {
        val currentVoiceSettings = _currentVoiceSettings
        if (currentVoiceSettings != null) {
            // Without a snapshot nothing is saved, but the current state is still republished.
            updateSettingsWithNewVoice(currentVoiceSettings.info.ttsVoice)
        }
        updateLanguages.update(getTuningVoice())
    }
}
