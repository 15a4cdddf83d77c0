/*
 * Each parameter holds a string value plus a type tag; SayTimes and Pause store a number as that
 * string, and subclasses fix the tag.
 */
package com.syladex.fc.infrastructure.implementation.tts_settings.settings

import com.syladex.fc.infrastructure.implementation.tts_settings.enums.TtsSettingsParameterType

abstract class TtsSettingsParameter(
    val value: String = "",
    val type: TtsSettingsParameterType = TtsSettingsParameterType.NONE,
) {
    open class SayTimes(
        times: Int,
        type: TtsSettingsParameterType,
    ) : TtsSettingsParameter(times.toString(), type) {
        open fun copy() = SayTimes(times, type)
        /**
         * Parsed from value on each read: SayTimes(3, t) stores "3" and returns 3.
         */
        val times: Int
            get() = value.toInt()
    }

    open class Pause(
        pause: Float,
        type: TtsSettingsParameterType,
    ) : TtsSettingsParameter(pause.toString(), type) {
        open fun copy() = Pause(pause, type)
        val pause: Float
            get() = value.toFloat()
    }
}
