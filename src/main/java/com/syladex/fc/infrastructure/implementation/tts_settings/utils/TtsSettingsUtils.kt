/*
 * Builds default TTS settings objects through one lazily created instance reached by `get()`.
 * Essential defaults pair the given voice key with speech rate 1.0. Extra defaults write word
 * repeats 1, sample repeats 0 and a 1.0 pause into the params map.
 */
package com.syladex.fc.infrastructure.implementation.tts_settings.utils

import com.syladex.fc.infrastructure.implementation.tts_settings.settings.TtsEssentialSettings
import com.syladex.fc.infrastructure.implementation.tts_settings.settings.TtsExtraSettings
import com.syladex.fc.infrastructure.implementation.tts_settings.settings.TtsSettingsParameterPauseBetweenRepeats
import com.syladex.fc.infrastructure.implementation.tts_settings.settings.TtsSettingsParameterSaySampleTimes
import com.syladex.fc.infrastructure.implementation.tts_settings.settings.TtsSettingsParameterSayWordTimes

class TtsSettingsUtils private constructor() {

    fun getDefaultTtsEssentialSettings(ttsVoiceKey: String): TtsEssentialSettings {
        val settings = TtsEssentialSettings()
        settings.voiceKey = ttsVoiceKey
        settings.speechRate = 1.0f
        return settings
    }

    fun getDefaultTtsExtraSettings(): TtsExtraSettings {
        val settings = TtsExtraSettings()
        // Storing 0 explicitly matters, because reading an unset sample count gives 1, not 0.
        settings.params.set(TtsSettingsParameterSayWordTimes(1))
        settings.params.set(TtsSettingsParameterSaySampleTimes(0))
        // This stored 1.0 replaces the 0.5 that the getter returns for an unset pause.
        settings.params.set(TtsSettingsParameterPauseBetweenRepeats(1.0f))
        return settings
    }

    companion object {
        private var obj: TtsSettingsUtils? = null
        fun get(): TtsSettingsUtils {
            // The first call creates the instance and caches it in `obj`, and later calls return
            // that cached instance.
            return obj ?: TtsSettingsUtils().also { obj = it }
        }
    }
}
