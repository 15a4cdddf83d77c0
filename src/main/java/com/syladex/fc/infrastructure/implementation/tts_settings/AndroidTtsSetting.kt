/*
 * Adapts TtsPreferences to the TtsSettings interface for TTS voice and repetition settings. Both
 * sound and extra settings are looked up per language and mode. They come back null unless a TTS
 * package code is stored and the entry exists. Pronunciation rules and the package code pass
 * straight through to the preferences.
 */
package com.syladex.fc.infrastructure.implementation.tts_settings

import com.syladex.core.languages.LanguageType as Language
import com.syladex.fc.infrastructure.preferences.TtsPreferences
import tts.TtsSettingsMode
import tts.TtsSettings as TtsSetting
import tts.data.TtsExtraSettings2
import tts.data.TtsPronunciationRules
import tts.data.TtsSoundSettingsItem

class AndroidTtsSetting(ttsPreferences: TtsPreferences) : TtsSetting {
    private val _ttsPreferences: TtsPreferences = ttsPreferences

    override fun getPronunciationRules(): TtsPronunciationRules = _ttsPreferences.getPronunciationRules();

    /**
     * Not an override, so callers need the AndroidTtsSetting type to reach it.
     */
    fun setPronunciationRules(rules: TtsPronunciationRules) = _ttsPreferences.setPronunciationRules(rules);

    override fun getTtsPackageCode(): String? = _ttsPreferences.getTtsPackageCode()

    override fun setTtsPackageCode(packageCode: String?) = _ttsPreferences.setTtsPackageCode(packageCode)

    override fun getTtsSettings(language: Language, mode: TtsSettingsMode): TtsSoundSettingsItem? {
        val essentialTtsSettings = _ttsPreferences.getTtsEssentialSettings(language, mode)
        return if (_ttsPreferences.getTtsPackageCode() != null && essentialTtsSettings != null) {
            TtsSoundSettingsItem().apply {
                // The package code is read again here; the null check above covers this read.
                this.packageCode  = _ttsPreferences.getTtsPackageCode()!!
                this.voiceKey =  essentialTtsSettings.voiceKey
                this.speechRate = essentialTtsSettings.speechRate
            }
        } else {
            null
        }
    }

    override fun getTtsExtraSettings(language: Language, mode: TtsSettingsMode, isPremium: Boolean): TtsExtraSettings2? {
        val ttsExtraSettingsPreferences = _ttsPreferences.getTtsExtraSettings(language, mode)

        return if (_ttsPreferences.getTtsPackageCode() != null && ttsExtraSettingsPreferences != null) {
            var sayWordTimes = ttsExtraSettingsPreferences.params.sayWordTimes.times
            var saySampleTimes = ttsExtraSettingsPreferences.params.saySampleTimes.times
            var pauseBetweenRepeats = ttsExtraSettingsPreferences.params.pauseBetweenRepeats.pause

            // Without premium the repeats and the pause are capped
            if (!isPremium) {
                // Example without premium: stored 3 word repeats, 2 sample repeats and a 1.5 pause
                // become 1, 0 and 0.5; smaller values stay as they are.
                sayWordTimes = minOf(sayWordTimes, 1)
                saySampleTimes = minOf(saySampleTimes, 0)
                pauseBetweenRepeats = minOf(pauseBetweenRepeats, 0.5f)
            }

            // Returns from the function directly instead of yielding the if-branch value; the
            // result is the same.
            return TtsExtraSettings2(sayWordTimes, saySampleTimes, pauseBetweenRepeats)
        } else {
            null
        }
    }
}
