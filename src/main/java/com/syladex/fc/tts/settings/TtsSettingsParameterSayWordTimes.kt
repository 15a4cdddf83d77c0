/*
 * Fixes the SayTimes type to SAY_WORD_TIMES so callers supply only the count, and clone keeps this
 * subclass type.
 */
package com.syladex.fc.tts.settings

import com.syladex.fc.tts.enums.TtsSettingsParameterType

class TtsSettingsParameterSayWordTimes(times: Int)
    : TtsSettingsParameter.SayTimes(
        times = times,
        type = TtsSettingsParameterType.SAY_WORD_TIMES
) {

    override fun clone(): TtsSettingsParameterSayWordTimes {
        return TtsSettingsParameterSayWordTimes(times = this.times)
    }
}
