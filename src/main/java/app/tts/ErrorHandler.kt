package app.tts

import tts.data.TtsVoice

/**
 * How a Speaker reports back to the TtsManager that owns it.
 */
interface ErrorHandler {
    val owner: TtsManager

    fun notifySpeakError(code: Int, utteranceId: String?)

    fun notifyVoiceChanged(newVoice: TtsVoice?)
}
