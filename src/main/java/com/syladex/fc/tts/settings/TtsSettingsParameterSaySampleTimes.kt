/*
 * Fixes the SayTimes type to SAY_SAMPLE_TIMES so callers supply only the count, and its clone
 * returns this subclass, not plain SayTimes.
 */
package com.syladex.fc.tts.settings

import com.syladex.fc.tts.enums.TtsSettingsParameterType

class TtsSettingsParameterSaySampleTimes(times: Int) :
    TtsSettingsParameter.SayTimes(
        times = times,
        type = TtsSettingsParameterType.SAY_SAMPLE_TIMES
    ) {

    override fun clone(): TtsSettingsParameterSaySampleTimes {
        return TtsSettingsParameterSaySampleTimes(times = this.times)
    }
}
