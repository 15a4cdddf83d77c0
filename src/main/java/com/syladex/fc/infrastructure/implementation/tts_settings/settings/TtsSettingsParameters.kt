/*
 * Keeps TTS playback parameters as strings keyed by parameter type and turns them back into typed
 * values when read. `set` stores a parameter's value under its type, replacing any earlier value
 * for that type. Each getter parses the stored string, or returns a default when that type was
 * never set. Only the private map is serialized, because the getters have no backing field.
 */
package com.syladex.fc.infrastructure.implementation.tts_settings.settings

import com.syladex.fc.infrastructure.implementation.tts_settings.enums.TtsSettingsParameterType
import kotlinx.serialization.Serializable

@Serializable
class TtsSettingsParameters {
    private var params: MutableMap<TtsSettingsParameterType, String> = mutableMapOf()

    fun set(param: TtsSettingsParameter) {
        params[param.type] = param.value
    }

    val pauseBetweenRepeats: TtsSettingsParameterPauseBetweenRepeats get() {
        val s = params[TtsSettingsParameterType.PAUSE_BETWEEN_REPEATS]
        return if (s != null) {
            // `toFloat` throws `NumberFormatException` on a non-numeric string, so the default
            // applies only to a missing entry.
            TtsSettingsParameterPauseBetweenRepeats(s.toFloat())
        } else {
            TtsSettingsParameterPauseBetweenRepeats(0.5f)
        }
    }

    val saySampleTimes: TtsSettingsParameterSaySampleTimes get() {
        val s = params[TtsSettingsParameterType.SAY_SAMPLE_TIMES]
        return if (s != null) {
            TtsSettingsParameterSaySampleTimes(s.toInt())
        } else {
            TtsSettingsParameterSaySampleTimes(1)
        }
    }

    val sayWordTimes: TtsSettingsParameterSayWordTimes get() {
        val s = params[TtsSettingsParameterType.SAY_WORD_TIMES]
        return if (s != null) {
            TtsSettingsParameterSayWordTimes(s.toInt())
        } else {
            TtsSettingsParameterSayWordTimes(1)
        }
    }

}
