/*
 * SayTimes parameter tagged SAY_WORD_TIMES; its copy returns this subclass, keeping the tag,
 * rather than a base SayTimes.
 */
package com.syladex.fc.infrastructure.implementation.tts_settings.settings

import com.syladex.fc.infrastructure.implementation.tts_settings.enums.TtsSettingsParameterType

class TtsSettingsParameterSayWordTimes(
    times: Int,
) : TtsSettingsParameter.SayTimes(times, TtsSettingsParameterType.SAY_WORD_TIMES) {
    override fun copy() = TtsSettingsParameterSayWordTimes(times)
}
