/*
 * Models a typed TTS setting as a string value plus a type tag. Pause and SayTimes store their
 * number as text, and clone rebuilds an instance from that number.
 */
package com.syladex.fc.tts.settings

import com.syladex.fc.tts.enums.TtsSettingsParameterType

abstract class TtsSettingsParameter(val value: String = "",
                                    val type: TtsSettingsParameterType = TtsSettingsParameterType.NONE
) {

    open class Pause(pause: Float, type: TtsSettingsParameterType)
        : TtsSettingsParameter(value = pause.toString(), type = type) {
        val pause: Float
            get() = value.toFloat()

        open fun clone(): Pause {
            return Pause(pause = this.pause, this.type)
        }
    }

    open class SayTimes(times: Int, type: TtsSettingsParameterType)
        : TtsSettingsParameter(value = times.toString(), type = type) {
        val times: Int
            get() = value.toInt()

        public open fun clone(): SayTimes {
            return SayTimes(times = this.times, this.type)
        }
    }
}
