/*
 * Drives a dialog for choosing the text-to-speech voice for one language and speech mode. onInit
 * reads the language and mode from the model and builds the list of supported voices from the
 * TtsManager's voice map. onViewCreate then either closes the dialog or publishes tuning info.
 * Opening the voice list snapshots the current settings. Sampling, accepting or cancelling writes
 * the chosen voice back into TtsPreferences under the same language and mode, and accepting or
 * cancelling republishes the tuning info. Blocking system modes are re-checked on start and
 * whenever they change.
 */
package com.syladex.fc.presentation.dialogs.select_tts_voice

import app.tts.TtsManager
import app.util2.Logger
import com.syladex.core.languages.LanguageType
import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.ExtendedActionState
import com.syladex.fc.app.states.ExtendedVisibleState
import com.syladex.fc.data.models.SelectTtsVoiceModel
import com.syladex.fc.domain.config.remote.RemoteLinksConfig
import com.syladex.fc.domain.enums.BlockingModes
import com.syladex.fc.domain.interfaces.SystemEnvironment
import com.syladex.fc.domain.interfaces.SystemIntegrationService
import com.syladex.fc.domain.interfaces.SystemPolicyService
import com.syladex.fc.infrastructure.implementation.tts_settings.settings.TtsEssentialSettings
import com.syladex.fc.infrastructure.implementation.tts_settings.settings.TtsExtraSettings
import com.syladex.fc.infrastructure.implementation.tts_settings.settings.TtsSettingsParameterPauseBetweenRepeats
import com.syladex.fc.infrastructure.implementation.tts_settings.settings.TtsSettingsParameterSaySampleTimes
import com.syladex.fc.infrastructure.implementation.tts_settings.settings.TtsSettingsParameterSayWordTimes
import com.syladex.fc.infrastructure.implementation.tts_settings.utils.TtsVoiceUtils
import com.syladex.fc.infrastructure.implementation.tts_settings.value_objects.VoiceInfo
import com.syladex.fc.infrastructure.preferences.TtsPreferences
import com.syladex.fc.presentation.dialogfragments.infos.CurrentVoiceSettings
import com.syladex.fc.presentation.dialogfragments.infos.VoiceListDialogInfo
import com.syladex.fc.presentation.dialogfragments.infos.VoiceTuningInfo
import com.syladex.fc.presentation.mediators.TtsSettingsMediator
import tts.TtsSettingsMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tts.data.TtsVoice
import utils.LanguageUtils

/**
 * The system integration service is nullable, so the open-link, voice-settings and mode-disabling
 * actions do nothing when it is absent.
 */
class SelectTtsVoiceViewModel(
    private val _selectTtsVoiceModel: SelectTtsVoiceModel,
    private val _ttsSettingsMediator: TtsSettingsMediator,
    private val _ttsManager: TtsManager,
    private val _ttsPreferences: TtsPreferences,
    private val _systemEnvironment: SystemEnvironment,
    private val _systemPolicyService: SystemPolicyService,
    private val _systemNavigatorService: SystemIntegrationService?,
    private val _remoteLinksConfig: RemoteLinksConfig,
    private val _log: Logger,
    coroutineScope: CoroutineScope,
) : ViewModel(coroutineScope) {
    /**
     * Assigned only in onInit. If the model supplies null, every settings lookup returns null and
     * onViewCreate closes the dialog.
     */
    private var _currentLanguage: LanguageType? = null

    /**
     * Snapshot taken when the voice list opens. Cancelling uses it to put back the earlier voice,
     * and while it is set, sampling a voice also saves that voice.
     */
    private var _currentVoiceSettings: CurrentVoiceSettings? = null
    private var _currentVoice: VoiceInfo? = null
    private var _currentTtsMode: TtsSettingsMode = TtsSettingsMode.GENERAL
    /**
     * Cleared and refilled only when the engine reports a non-empty voice map for the language, so
     * an empty map keeps the previous list.
     */
    private var _supportedVoices: MutableList<VoiceInfo> = mutableListOf()
    val closeApp = ActionState(scope)
    val showVoiceListDialog = ExtendedVisibleState<VoiceListDialogInfo>(scope)
    val updateLanguages = ExtendedActionState<VoiceTuningInfo>(scope)
    val activeBlockingModes = ExtendedActionState<List<BlockingModes>>(scope)

    /**
     * Needs both a language and a ready speaker; otherwise it leaves the voice list and current
     * voice untouched.
     */
    private fun detectsLanguages() {
        val language = _currentLanguage ?: return
        if (!_ttsManager.isSpeakerReady()) return

        val voiceSelector = _ttsManager.currentSettings
        val voiceMap = voiceSelector?.getVoiceMap(language).orEmpty()
        if (voiceMap.isEmpty()) {
            return
        }
        val voices = TtsVoiceUtils.generateNiceListOfVoices(voiceMap)
        _supportedVoices.clear()
        _supportedVoices.addAll(voices)

        // Prefer the stored voice; otherwise fall back to the first available one
        val voiceTtsStamp = getTtsEssentialSettings()?.voiceKey ?: voiceMap.values.first().key
        val voice = voices.firstOrNull { it.ttsVoice.key == voiceTtsStamp }
        if (voice != null) {
            _currentVoice = voice
        } else {
            if (voices.isNotEmpty()) {
                _currentVoice = voices.first()
            }
        }
    }

    /**
     * Combines the current voice with stored settings, or defaults when nothing is stored. It
     * returns null until a voice has been detected.
     */
    private fun getCurrentVoiceSettings(): CurrentVoiceSettings? {
        val voice = _currentVoice ?: return null

        val essentialSettings = getTtsEssentialSettings() ?: getDefaultTtsEssentialSettings(voice.ttsVoice.key)
        val extraSettings = getTtsExtraSettings() ?: getDefaultTtsExtraSettings()
        return CurrentVoiceSettings(
            voice,
            essentialSettings.speechRate,
            extraSettings.params.sayWordTimes.copy(),
            extraSettings.params.saySampleTimes.copy(),
            extraSettings.params.pauseBetweenRepeats.copy(),
        )
    }

    /**
     * Defaults are speech rate 1.0, word said once, sample said zero times, and a 0.5 pause
     * between repeats.
     */
    private fun getDefaultTtsEssentialSettings(ttsVoiceKey: String = ""): TtsEssentialSettings {
        val essentialSettings = TtsEssentialSettings()
        essentialSettings.voiceKey = ttsVoiceKey
        essentialSettings.speechRate = 1.0f
        return essentialSettings
    }

    private fun getDefaultTtsExtraSettings(): TtsExtraSettings {
        val extraSettings = TtsExtraSettings()
        extraSettings.params.set(TtsSettingsParameterSayWordTimes(1))
        extraSettings.params.set(TtsSettingsParameterSaySampleTimes(0))
        extraSettings.params.set(TtsSettingsParameterPauseBetweenRepeats(0.5f))
        return extraSettings
    }

    /**
     * Preferences are keyed by both language and mode, so each mode keeps its own voice.
     */
    private fun getTtsEssentialSettings(): TtsEssentialSettings? {
        val language = _currentLanguage ?: return null
        return _ttsPreferences.getTtsEssentialSettings(language, _currentTtsMode)
    }

    private fun getTtsExtraSettings(): TtsExtraSettings? {
        val language = _currentLanguage ?: return null
        return _ttsPreferences.getTtsExtraSettings(language, _currentTtsMode)
    }

    private fun getTuningVoice(): VoiceTuningInfo? {
        val currentVoice = getCurrentVoiceSettings() ?: return null
        // _currentVoice is only ever taken from _supportedVoices, which detectsLanguages fills
        // only after finding a language.
        return VoiceTuningInfo(_currentLanguage!!, currentVoice)
    }

    /**
     * Runs inside the view model's scope, so the suspending service call does not block the
     * caller.
     */
    fun onAirplaneModePressed() {
        scope.launch { _systemNavigatorService?.disableAirplaneMode() }
    }

    fun onBatterySaverPressed() {
        scope.launch { _systemNavigatorService?.disableBatterySaver() }
    }

    fun onBlockingModesChanged() {
        onActiveBlockingModeUpdate()
    }

    fun onDateSaverPressed() {
        scope.launch { _systemNavigatorService?.disableDataSaver() }
    }

    /**
     * Language and mode are read once here, so later changes in the model are not picked up by
     * this instance.
     */
    override fun onInit() {
        _currentLanguage = _selectTtsVoiceModel.currentTtsLanguage.value
        _currentTtsMode = _selectTtsVoiceModel.currentTtsMode.value
        if (_ttsManager.isSpeakerReady()) {
            detectsLanguages()
        }
    }

    override fun onReset() {}

    fun onOkButtonPressed() {
        closeApp.act()
    }

    /**
     * The help link is chosen by the UI language code. A blank result opens nothing.
     */
    fun onOpenFaqSection() {
        val link = _remoteLinksConfig.getVoiceDoNotWorkLink(LanguageUtils.toLanguageCode(_systemEnvironment.uiLanguage))
        if (link.isBlank()) return
        _systemNavigatorService?.openLink(link)
    }

    fun onOpenVoicesTtsSettingsPressed() {
        val ttsPackageName = _ttsManager.enginePackageName
        _systemNavigatorService?.openTtsVoiceSettings(ttsPackageName)
    }

    /**
     * Speaks the localized language name as a sample. The language must be supported by the
     * current engine settings.
     */
    fun onSayTestPhrase(language: LanguageType, voice: TtsVoice) {
        if (!_ttsManager.isSpeakerReady()) return
        val voiceSelector = _ttsManager.currentSettings
        if (voiceSelector == null || !voiceSelector.isLanguageSupported(language)) return
        // The snapshot exists only while the voice list has been opened, so sampling before that
        // does not touch preferences.
        if (_currentVoiceSettings != null) {
            updateSettingsWithNewVoice(voice)
        }
        val text = TtsManager.localizedLanguageName(language)
        _ttsManager.speak(text, language, _currentTtsMode)
    }

    /**
     * Starts from stored settings, or from defaults when none are stored. The default voice key
     * taken from ttsVoiceName is overwritten a few lines later with the voice key anyway.
     */
    private fun updateSettings(voiceInfo: VoiceTuningInfo) {
        val essentialSettings =
            _ttsPreferences.getTtsEssentialSettings(voiceInfo.language, _currentTtsMode)
                ?: getDefaultTtsEssentialSettings(voiceInfo.currentVoice.info.ttsVoiceName)
        essentialSettings.speechRate = voiceInfo.currentVoice.speechRate
        essentialSettings.voiceKey = voiceInfo.currentVoice.info.ttsVoice.key
        // A missing package code is saved as an empty string.
        essentialSettings.packageCode = _ttsPreferences.getTtsPackageCode() ?: ""
        _ttsPreferences.setTtsEssentialSettings(
            voiceInfo.language,
            _currentTtsMode,
            essentialSettings,
        )

        val extraSettings =
            _ttsPreferences.getTtsExtraSettings(voiceInfo.language, _currentTtsMode)
                ?: getDefaultTtsExtraSettings()
        // Only the word and sample repeat counts are overwritten; the stored or default pause
        // between repeats is kept.
        extraSettings.params.set(voiceInfo.currentVoice.sayWordTimes.copy())
        extraSettings.params.set(voiceInfo.currentVoice.saySampleTimes.copy())
        _ttsPreferences.setTtsExtraSettings(voiceInfo.language, _currentTtsMode, extraSettings)
    }

    /**
     * An unknown key leaves _currentVoice as it was, yet the given voice still replaces ttsVoice
     * in the tuning info, so its key is what gets saved.
     */
    private fun updateSettingsWithNewVoice(voice: TtsVoice) {
        val newVoiceInfo = _supportedVoices.firstOrNull { it.ttsVoice.key == voice.key }
        if (newVoiceInfo != null) {
            _currentVoice = newVoiceInfo
        }
        val tuningVoice = getTuningVoice() ?: return
        tuningVoice.currentVoice.info.ttsVoice = voice
        updateSettings(tuningVoice)
    }

    fun onStart() {
        onActiveBlockingModeUpdate()
    }

    /**
     * Closes the dialog when there is no language or the speaker is not ready; otherwise it
     * publishes the current tuning info.
     */
    fun onViewCreate() {
        if (_currentLanguage == null || !_ttsManager.isSpeakerReady()) {
            closeApp.act()
        } else {
            val tuningVoice = getTuningVoice()
            if (tuningVoice != null) {
                updateLanguages.act(tuningVoice)
            }
        }
    }

    fun onViewDestroy() {
        // The mediator is signalled before reset so that listeners learn tuning has ended.
        _ttsSettingsMediator.signalTtsLanguagesTuned.signal(true)
        reset()
    }

    /**
     * All three values must be present, or no list is shown and no snapshot is stored.
     */
    fun onVoicePressed() {
        val voiceSettings = getCurrentVoiceSettings()
        val voice = _currentVoice
        val language = _currentLanguage
        if (language == null || voiceSettings == null || voice == null) return
        _currentVoiceSettings = voiceSettings
        showVoiceListDialog.show(VoiceListDialogInfo(language, _supportedVoices, voiceSettings))
    }

    fun onVoiceTuningFinishedAccepted(voice: TtsVoice) {
        updateSettingsWithNewVoice(voice)
        val tuningVoice = getTuningVoice() ?: return
        updateLanguages.act(tuningVoice)
    }

    /**
     * Only the voice comes from the snapshot. Rate and repeat counts are read back from
     * preferences, so values saved while sampling remain.
     */
    fun onVoiceTuningFinishedCanceled() {
        val voice = _currentVoiceSettings
        if (voice != null) {
            updateSettingsWithNewVoice(voice.info.ttsVoice)
        }
        val tuningVoice = getTuningVoice() ?: return
        updateLanguages.act(tuningVoice)
    }

    /**
     * Modes are listed in a fixed order: airplane, battery saver, data saver. An empty list means
     * none is active.
     */
    private fun onActiveBlockingModeUpdate() {
        val activeModes = mutableListOf<BlockingModes>()
        if (_systemPolicyService.isAirplaneModeOn()) {
            activeModes.add(BlockingModes.AirplaneMode)
        }
        if (_systemPolicyService.isBatterySaverOn()) {
            activeModes.add(BlockingModes.BatterySaver)
        }
        if (_systemPolicyService.isDataSaverOn()) {
            activeModes.add(BlockingModes.DataSaver)
        }
        activeBlockingModes.act(activeModes.toList())
    }
}
