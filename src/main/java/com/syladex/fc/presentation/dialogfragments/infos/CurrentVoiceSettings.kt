/*
 * Holds one voice's settings in a single mutable record: the voice itself, its speech rate, and
 * three settings parameters for word times, sample times and the pause between repeats.
 */
package com.syladex.fc.presentation.dialogfragments.infos

import com.syladex.fc.infrastructure.implementation.tts_settings.settings.TtsSettingsParameterPauseBetweenRepeats
import com.syladex.fc.infrastructure.implementation.tts_settings.settings.TtsSettingsParameterSaySampleTimes
import com.syladex.fc.infrastructure.implementation.tts_settings.settings.TtsSettingsParameterSayWordTimes
import com.syladex.fc.infrastructure.implementation.tts_settings.value_objects.VoiceInfo

/**
 * Every property is a var, so the generated equals and hashCode change when a field is edited
 * later.
 */
data class CurrentVoiceSettings(
    var info: VoiceInfo,
    var speechRate: Float,
    var sayWordTimes: TtsSettingsParameterSayWordTimes,
    var saySampleTimes: TtsSettingsParameterSaySampleTimes,
    var pauseBetweenRepeats: TtsSettingsParameterPauseBetweenRepeats
)
