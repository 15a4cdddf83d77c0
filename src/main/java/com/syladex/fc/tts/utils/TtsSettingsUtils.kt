/*
 * Builds default text-to-speech settings through one shared instance, created on the first call to
 * get and reused afterwards. The essential defaults carry the given voice key and a speech rate of
 * 1, and the extra defaults set word repeats to 1, sample repeats to 0 and a pause of 1 between
 * repeats. Each call returns a new settings object.
 */
package com.syladex.fc.tts.utils

import com.syladex.fc.tts.settings.TtsEssentialSettings
import com.syladex.fc.tts.settings.TtsExtraSettings
import com.syladex.fc.tts.settings.TtsSettingsParameterPauseBetweenRepeats
import com.syladex.fc.tts.settings.TtsSettingsParameterSaySampleTimes
import com.syladex.fc.tts.settings.TtsSettingsParameterSayWordTimes

class TtsSettingsUtils private constructor() {

    companion object {
        private var obj: TtsSettingsUtils? = null
        fun get(): TtsSettingsUtils {
            return obj ?: TtsSettingsUtils().also {
                obj = it
            }
        }
    }
    /**
     * A new object is built on every call, so a caller may change the returned settings without
     * touching other callers' defaults.
     */
    fun getDefaultTtsEssentialSettings(ttsVoiceKey: String): TtsEssentialSettings {
        val ttsSettings = TtsEssentialSettings()
        ttsSettings.voiceKey = ttsVoiceKey
        ttsSettings.speechRate = 1f
        return ttsSettings
    }

    fun getDefaultTtsExtraSettings(): TtsExtraSettings {
        val ttsSettings = TtsExtraSettings()
        with(ttsSettings) {
            params.set(TtsSettingsParameterSayWordTimes(1))
            params.set(TtsSettingsParameterSaySampleTimes(0))
            params.set(TtsSettingsParameterPauseBetweenRepeats(1f))
        }
        return ttsSettings

    }
}
