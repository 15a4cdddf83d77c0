/*
 * Pause parameter tagged PAUSE_BETWEEN_REPEATS; its copy builds this subclass again, so the copy
 * keeps its class and tag.
 */
package com.syladex.fc.infrastructure.implementation.tts_settings.settings

import com.syladex.fc.infrastructure.implementation.tts_settings.enums.TtsSettingsParameterType

class TtsSettingsParameterPauseBetweenRepeats(
    pause: Float,
) : TtsSettingsParameter.Pause(pause, TtsSettingsParameterType.PAUSE_BETWEEN_REPEATS) {
    override fun copy() = TtsSettingsParameterPauseBetweenRepeats(pause)
}
