/*
 * Backs a text-to-speech settings dialog: it works out which languages and voices can be tuned,
 * shows each language's current voice settings, and writes the user's edits to TtsPreferences
 * under the mode reported by the mediator. onInit must run first, because it stores the mediator's
 * check info and fills the language, voice and current-voice maps that every later handler reads.
 * Each edit handler rebuilds the tuning list from stored preferences, changes one language's
 * entry, saves it through updateSettings and republishes the list through the updateLanguages view
 * state. Changes to repeat counts and pauses are gated on premium status.
 */
package com.syladex.fc.dialogfragments.view_models

import P2.TtsManager

import R2.TtsVoice

import S2.TtsMode

import W4.CoroutineScope

import com.syladex.fc.billing.BillingService
import com.syladex.fc.dialogfragments.infos.CurrentVoiceSettings
import com.syladex.fc.dialogfragments.infos.UpdateVoiceInformation
import com.syladex.fc.dialogfragments.infos.VoiceListDialogInfo
import com.syladex.fc.dialogfragments.infos.VoiceTuningInfo
import com.syladex.fc.dialogfragments.mediators.TtsSettingsMediator
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.states.ActionState
import com.syladex.fc.mvp.states.ExtendedActionState
import com.syladex.fc.mvp.states.ExtendedVisibleState
import com.syladex.fc.mvp.states.ViewState
import com.syladex.fc.mvp.states.VisibleState
import com.syladex.fc.preferences.TtsPreferences
import com.syladex.fc.tts.data.VoiceInfo
import com.syladex.fc.tts.settings.TtsEssentialSettings
import com.syladex.fc.tts.settings.TtsExtraSettings
import com.syladex.fc.tts.settings.TtsSettingsParameterPauseBetweenRepeats
import com.syladex.fc.tts.settings.TtsSettingsParameterSaySampleTimes
import com.syladex.fc.tts.settings.TtsSettingsParameterSayWordTimes
import com.syladex.fc.tts.utils.TtsSettingsUtils
import com.syladex.fc.tts.utils.TtsVoiceUtils

import app.util2.Logger as Log
import z2.Language

class TtsSettingsViewModel(
    private val billingService: BillingService,
    private val ttsSettingsMediator: TtsSettingsMediator,
    private val ttsManager: TtsManager,
    private val log: Log,
    ttsPreferences: TtsPreferences,
    coroutineScope: CoroutineScope
) : ViewModel(coroutineScope) {
    /**
     * Assigned only in onInit; every preference read and write uses its mode, so calling any of
     * them before onInit throws UninitializedPropertyAccessException.
     */
    private lateinit var checkInfo: TtsSettingsMediator.CheckInfo
    private val ttsSettingsPreferences: TtsPreferences = ttsPreferences
    /**
     * Filled by detectsLanguages and never cleared, so it holds each language once only if onInit
     * runs once.
     */
    private var supportedLanguages: MutableList<Language> = mutableListOf()
    /**
     * Only languages for which the engine returned at least one voice get an entry, and each
     * handler's containsKey check relies on that.
     */
    private var supportedVoices: MutableMap<Language, List<VoiceInfo>> = mutableMapOf()
    private var currentVoices: MutableMap<Language, VoiceInfo> = mutableMapOf()

    /**
     * Snapshot taken when the voice list opens; cancelling restores its voice, and onSayTestPhrase
     * applies a voice only for languages that have one.
     */
    private var currentVoiceSettings: MutableMap<Language, CurrentVoiceSettings> = mutableMapOf()

    val closeApp: ActionState = ActionState(_scope)

    /**
     * Calls the mediator again rather than reusing checkInfo; each reported id must map through
     * Language.fromId, or the !! throws.
     */
    private fun detectsLanguages() {
        ttsSettingsMediator.getCheckTtsLanguages().languages.forEach { language ->
            supportedLanguages.add(Language.fromId(language.id)!!)
        }

        // Get full list of supported voices
        if (supportedLanguages.isNotEmpty() && ttsManager.isReady()) {
            supportedLanguages.forEach { supportedLanguage ->
                val supportedVoicesList: Map<String, TtsVoice> = ttsManager.engine()?.voicesFor(supportedLanguage) ?: emptyMap()
                if (supportedVoicesList.isNotEmpty()) {
                    val voices = TtsVoiceUtils.generateNiceListOfVoices(supportedVoicesList)
                    supportedVoices[supportedLanguage] = voices
                    // Picks the saved voice key if one exists, otherwise the key of the engine's
                    // first voice.
                    val savedVoiceSettings = getTtsEssentialSettings(supportedLanguage)?.voiceKey ?: supportedVoicesList.values.first().key
                    val mappedVoice: VoiceInfo? = voices.find { it.ttsVoice.key == savedVoiceSettings }
                    if (mappedVoice != null) {
                        currentVoices[supportedLanguage] = mappedVoice
                    } else if (voices.isNotEmpty()) {
                        currentVoices[supportedLanguage] = voices.first()
                    }
                }
            }
        }
    }

    /**
     * Returns null when no current voice was found for the language; otherwise it uses stored
     * settings, or defaults where none are stored, and passes clone() results for the three repeat
     * parameters.
     */
    private fun getCurrentVoiceSettings(language: Language): CurrentVoiceSettings? {
        val currentVoice: VoiceInfo? = currentVoices[language]
        currentVoice ?: return null

        val currentTtsEssentialSettings = getTtsEssentialSettings(language) ?: TtsSettingsUtils.get().getDefaultTtsEssentialSettings(currentVoice.ttsVoiceName)
        val currentTtsExtraSettings = getTtsExtraSettings(language) ?: TtsSettingsUtils.get().getDefaultTtsExtraSettings()

        return CurrentVoiceSettings(
            info = currentVoice,
            speechRate = currentTtsEssentialSettings.speechRate,
            sayWordTimes = currentTtsExtraSettings.params.sayWordTimes.clone(),
            saySampleTimes = currentTtsExtraSettings.params.saySampleTimes.clone(),
            pauseBetweenRepeats = currentTtsExtraSettings.params.pauseBetweenRepeats.clone()
        )
    }

    private fun getTtsEssentialSettings(language: Language): TtsEssentialSettings? {
        return ttsSettingsPreferences.getTtsEssentialSettings(language, checkInfo.mode)
    }

    private fun getTtsExtraSettings(language: Language): TtsExtraSettings? {
        return ttsSettingsPreferences.getTtsExtraSettings(language, checkInfo.mode)
    }

    /**
     * Built again from preferences on every call and skips languages without a current voice, so
     * changes made to the returned objects are stored only if passed to updateSettings.
     */
    private fun getTuningVoices(): List<VoiceTuningInfo> {
        return supportedLanguages.mapNotNull { language ->
            getCurrentVoiceSettings(language)?.let { voice -> VoiceTuningInfo(language, voice) }
        }
    }

    override fun onInit() {
        // Get information about supported languages (which will be tuned soon)
        val checkInfo = ttsSettingsMediator.getCheckTtsLanguages()
        this.checkInfo = checkInfo
        // With mode NONE or no languages, detectsLanguages is skipped and supportedLanguages stays
        // empty, which makes onViewCreate close the dialog.
        if (checkInfo.mode == TtsMode.NONE) {
            return
        }
        if (checkInfo.languages.isEmpty()) {
            return
        }

        detectsLanguages()
    }

    fun onMoreProfileInformationOkPressed() {}

    fun onMoreProfileInformationPressed() {
        showMoreProfileInformationDialog.show()
    }

    fun onOkButtonPressed() {
        closeApp.act()
    }

    val showPremiumInfoDialog: VisibleState = VisibleState(_scope)

    /**
     * Shows showPremiumDialog, not showPremiumInfoDialog, which the edit handlers use.
     */
    fun onPremiumInfoDialogShowPressed() {
        showPremiumDialog.show()
    }

    override fun onReset() {}

    fun onSaySampleTimesChanges(language: Language, times: Int) {
        // Handle changes of saySampleTimes parameter
        if (supportedVoices.keys.contains(language)) {
            // Free users may only keep 0 sample repeats, so choosing 2 is rejected. The stored
            // list is republished so the widget falls back to the saved value, and the premium
            // info dialog opens.
            if (times != 0 && !billingService.isPremium()) {
                updateLanguages(getTuningVoices())
                showPremiumInfoDialog.show()
            } else {
                val voiceInfo: List<VoiceTuningInfo> = getTuningVoices()
                voiceInfo.find { it.language == language }?.let {
                    it.currentVoice.saySampleTimes = TtsSettingsParameterSaySampleTimes(times)
                    updateSettings(it)
                }
                updateLanguages(voiceInfo)
            }
        }
    }

    /**
     * Runs only when the engine is ready and reports support for the language. While a voice list
     * snapshot exists the chosen voice is saved first, then the view is asked for a phrase through
     * askForSamplePhrase.
     */
    fun onSayTestPhrase(language: Language, voice: TtsVoice) {
        // Ask for a sample phrase to test the selected voice
        if (ttsManager.isReady() && ttsManager.engine()?.supports(language) == true) {
            if (currentVoiceSettings[language] != null) {
                updateSettingsWithNewVoice(language, voice)
            }
            askForSamplePhrase.act(language)
        }
    }

    fun onSayWordTimesChanges(language: Language, times: Int) {
        // Handle changes of sayWordTimes parameter
        if (supportedVoices.keys.contains(language)) {
            // Free users may say a word at most once: 1 is saved, while 2 is rejected and the
            // saved value is republished.
            if (times > 1 && !billingService.isPremium()) {
                updateLanguages(getTuningVoices())
                showPremiumInfoDialog.show()
            } else {
                val voiceInfo: List<VoiceTuningInfo> = getTuningVoices()
                voiceInfo.find { it.language == language }?.let {
                    it.currentVoice.sayWordTimes = TtsSettingsParameterSayWordTimes(times)
                    updateSettings(it)
                }
                updateLanguages(voiceInfo)
            }
        }
    }

    fun onSpeechRateChanged(language: Language, rate: Float) {
        if (!supportedVoices.keys.contains(language)) {
            return
        }

        // Speech rate has no premium gate; the new rate is saved and then a sample is requested
        // with the language's current voice.
        val voiceInfo: List<VoiceTuningInfo> = getTuningVoices()
        voiceInfo.find { it.language == language }?.let {
            it.currentVoice.speechRate = rate
            updateSettings(it)

            // Test the voice with the new speech rate
            onSayTestPhrase(language, it.currentVoice.info.ttsVoice)
        }
    }

    fun onTestPhrase(language: Language, samplePhrase: String) {
        // Speak the sample phrase
        ttsManager.say(samplePhrase, language, checkInfo.mode)
    }

    /**
     * Closes at once if no language could be tuned or the engine is not ready; otherwise it
     * publishes the tuning list and then the mode.
     */
    fun onViewCreate() {
        if (supportedLanguages.isEmpty() || !ttsManager.isReady()) {
            closeApp.act()
            return
        }

        updateLanguages()
        updateMode.update(checkInfo.mode)
    }

    /**
     * Signals the mediator that tuning is finished before reset() clears the base view-model
     * state.
     */
    fun onViewDestroy() {
        ttsSettingsMediator.getSignalTtsLanguagesTuned().signal(true)

        reset()
    }

    fun onVoicePressed(language: Language) {
        if (!supportedVoices.keys.contains(language)) {
            return
        }

        val currentSettings: CurrentVoiceSettings? = getCurrentVoiceSettings(language)
        val voices: List<VoiceInfo>? = supportedVoices[language]

        // Both values exist whenever the language has voices and a current voice; the settings are
        // kept in currentVoiceSettings so that a cancel can roll back to them.
        if (currentSettings != null && voices != null) {
            currentVoiceSettings[language] = currentSettings
            showVoiceListDialog.show(
                VoiceListDialogInfo(
                    language = language,
                    voices = voices,
                    currentSettings = currentSettings
                )
            )
        }
    }

    /**
     * Has no supportedVoices check; updateSettingsWithNewVoice skips languages without a voice
     * list.
     */
    fun onVoiceTuningFinishedAccepted(language: Language, voice: TtsVoice) {
        updateSettingsWithNewVoice(language, voice)
        updateLanguages.update(
            UpdateVoiceInformation(
                voiceInfo = getTuningVoices(),
                isPremiumUser = billingService.isPremium()
            )
        )
    }

    fun onVoiceTuningFinishedCanceled(language: Language) {
        if (!supportedVoices.keys.contains(language)) {
            return
        }

        // Only the voice recorded when the list opened is restored; the speech rate and repeat
        // values keep whatever is currently stored.
        currentVoiceSettings[language]?.let {
            // rollback changes by canceling
            updateSettingsWithNewVoice(language, it.info.ttsVoice)
        }

        // update all languages
        updateLanguages.update(
            UpdateVoiceInformation(
                voiceInfo = getTuningVoices(),
                isPremiumUser = billingService.isPremium()
            )
        )
    }

    /**
     * The premium settings widget shows only for a free user whose list has a language with
     * sayWordTimes above 1 or saySampleTimes above 0, the values the change handlers refuse for
     * free users.
     */
    private fun updateLanguages(voiceInfo: List<VoiceTuningInfo>) {
        updateLanguages.update(
            UpdateVoiceInformation(
                voiceInfo = voiceInfo,
                isPremiumUser = billingService.isPremium()
            )
        )

        // Update premium settings widget
        if (!billingService.isPremium() && voiceInfo.find { it.currentVoice.sayWordTimes.times > 1 || it.currentVoice.saySampleTimes.times > 0 } != null) {
            showPremiumSettingsInFreeVersion.show()
        } else {
            showPremiumSettingsInFreeVersion.hide()
        }
    }

    private fun updateLanguages() {
        updateLanguages(getTuningVoices())
    }

    val updateLanguages: ViewState<UpdateVoiceInformation> = ViewState(_scope)

    val updateMode: ViewState<TtsMode> = ViewState(_scope)
    /**
     * Steps down by 0.5 and stops at 0: a pause of 0.5 becomes 0.0 and is saved, while 0.0 would
     * give -0.5, so nothing is saved or republished.
     */
    fun onDecreasePauseBetweenRepeats(language: Language, pause: Float) {
        // Handle changes of pauseBetweenRepeats parameter
        if (supportedVoices.keys.contains(language)) {
            if (billingService.isPremium()) {
                val newPause: Float = pause - 0.5f
                if (newPause >= 0.0f) {
                    val voiceInfo: List<VoiceTuningInfo> = getTuningVoices()
                    voiceInfo.find { it.language == language }?.let {
                        it.currentVoice.pauseBetweenRepeats = TtsSettingsParameterPauseBetweenRepeats(pauseBetweenRepeats = newPause)
                        updateSettings(it)
                    }
                    updateLanguages(voiceInfo)
                }
            } else {
                // Free users cannot change the pause; the stored values are republished and the
                // premium info dialog opens.
                updateLanguages()
                showPremiumInfoDialog.show()
            }
        }
    }

    /**
     * Steps up by 0.5 with a ceiling of 10: 9.5 becomes 10.0 and is saved, while 10.0 would give
     * 10.5 and is ignored.
     */
    fun onIncreasePauseBetweenRepeats(language: Language, pause: Float) {
        // Handle changes of pauseBetweenRepeats parameter
        if (supportedVoices.keys.contains(language)) {
            if (billingService.isPremium()) {
                val newPause: Float = pause + 0.5f
                if (newPause <= 10.0f) {
                    val voiceInfo: List<VoiceTuningInfo> = getTuningVoices()
                    voiceInfo.find { it.language == language }?.let {
                        it.currentVoice.pauseBetweenRepeats = TtsSettingsParameterPauseBetweenRepeats(pauseBetweenRepeats = newPause)
                        updateSettings(it)
                    }
                    updateLanguages(voiceInfo)
                }
            } else {
                updateLanguages()
                showPremiumInfoDialog.show()
            }
        }
    }

    /**
     * Read-modify-write of both stored records for the language and mode; defaults are used when
     * nothing is stored, and an absent package code is saved as an empty string.
     */
    private fun updateSettings(voiceInfo: VoiceTuningInfo) {
        // Write updated data to settings storage
        var currentTtsEssentialSettings = ttsSettingsPreferences.getTtsEssentialSettings(voiceInfo.language, checkInfo.mode)
        currentTtsEssentialSettings = currentTtsEssentialSettings ?: TtsSettingsUtils.get().getDefaultTtsEssentialSettings(voiceInfo.currentVoice.info.ttsVoiceName)
        currentTtsEssentialSettings.speechRate = voiceInfo.currentVoice.speechRate
        currentTtsEssentialSettings.voiceKey = voiceInfo.currentVoice.info.ttsVoice.key
        currentTtsEssentialSettings.packageCode = ttsSettingsPreferences.getTtsPackageCode() ?: ""
        ttsSettingsPreferences.setTtsEssentialSettings(voiceInfo.language, checkInfo.mode, currentTtsEssentialSettings)

        var currentTtsExtraSettings = ttsSettingsPreferences.getTtsExtraSettings(voiceInfo.language, checkInfo.mode)
        currentTtsExtraSettings = currentTtsExtraSettings ?: TtsSettingsUtils.get().getDefaultTtsExtraSettings()
        currentTtsExtraSettings.params.set(newParam = voiceInfo.currentVoice.sayWordTimes.clone())
        currentTtsExtraSettings.params.set(newParam = voiceInfo.currentVoice.saySampleTimes.clone())
        currentTtsExtraSettings.params.set(newParam = voiceInfo.currentVoice.pauseBetweenRepeats.clone())
        ttsSettingsPreferences.setTtsExtraSettings(voiceInfo.language, checkInfo.mode, currentTtsExtraSettings)
    }

    /**
     * Sets currentVoices first, so that the getTuningVoices call below already picks this
     * language's new voice; first throws if the list has no voice with that key.
     */
    private fun updateSettingsWithNewVoice(language: Language, voice: TtsVoice) {
        supportedVoices[language]?.let { voices ->
            currentVoices[language] = voices.first { it.ttsVoice.key == voice.key }
        }

        getTuningVoices().find { it.language == language }?.let {
            it.currentVoice.info.ttsVoice = voice
            updateSettings(it)
        }
    }

    // Events for managing dialog
    val showVoiceListDialog: ExtendedVisibleState<VoiceListDialogInfo> = ExtendedVisibleState(_scope)

    /**
     * Carries the language whose sample phrase the view should supply; onTestPhrase speaks the
     * phrase in the checked mode.
     */
    val askForSamplePhrase: ExtendedActionState<Language> = ExtendedActionState(_scope)
    /**
     * Shown or hidden by updateLanguages according to the premium-only values it finds.
     */
    val showPremiumSettingsInFreeVersion: VisibleState = VisibleState(_scope)
    val showPremiumDialog: VisibleState = VisibleState(_scope)

    // Events for managing "more info" dialog
    val showMoreProfileInformationDialog: VisibleState = VisibleState(_scope)
}
