/*
 * Fixes the Pause type to PAUSE_BETWEEN_REPEATS so callers supply only the number, and its clone
 * returns this subclass rather than plain Pause.
 */
package com.syladex.fc.tts.settings

import com.syladex.fc.tts.enums.TtsSettingsParameterType

class TtsSettingsParameterPauseBetweenRepeats(pause: Float)
    : TtsSettingsParameter.Pause(
        pause = pause,
        type = TtsSettingsParameterType.PAUSE_BETWEEN_REPEATS) {

    override fun clone(): TtsSettingsParameterPauseBetweenRepeats {
        return TtsSettingsParameterPauseBetweenRepeats(pause = this.pause)
    }
}
