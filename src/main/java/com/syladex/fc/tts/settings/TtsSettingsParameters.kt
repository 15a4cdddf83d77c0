/*
 * Stores TTS parameters as serializable strings keyed by parameter type. Typed getters parse the
 * stored text into new parameter objects or fall back to defaults, and set writes a parameter's
 * value back under its type.
 */
package com.syladex.fc.tts.settings

import com.syladex.fc.tts.enums.TtsSettingsParameterType
import kotlinx.serialization.Serializable

@Serializable
class TtsSettingsParameters(private var params: MutableMap<TtsSettingsParameterType, String> = mutableMapOf()) {

    val pauseBetweenRepeats: TtsSettingsParameterPauseBetweenRepeats
        get() = params[TtsSettingsParameterType.PAUSE_BETWEEN_REPEATS]?.let {
            return TtsSettingsParameterPauseBetweenRepeats(pause = it.toFloat())
        } ?: run {
            return TtsSettingsParameterPauseBetweenRepeats(pause = 0.5f)
        }

    val saySampleTimes: TtsSettingsParameterSaySampleTimes
        get() = params[TtsSettingsParameterType.SAY_SAMPLE_TIMES]?.let {
            return TtsSettingsParameterSaySampleTimes(times = it.toInt())
        } ?: run {
            return TtsSettingsParameterSaySampleTimes(times = 1)
        }

    val sayWordTimes: TtsSettingsParameterSayWordTimes
        get() = params[TtsSettingsParameterType.SAY_WORD_TIMES]?.let {
            return TtsSettingsParameterSayWordTimes(times = it.toInt())
        } ?: run {
            return TtsSettingsParameterSayWordTimes(times = 1)
        }

    fun set(param: TtsSettingsParameter) {
        // Overwrites any earlier value of the same type, which the matching getter then parses.
        params[param.type] = param.value
    }
}
