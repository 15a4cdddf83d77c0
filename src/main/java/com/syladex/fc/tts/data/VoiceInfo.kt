/*
 * Pairs a voice name string with its TtsVoice object.
 */
package com.syladex.fc.tts.data

import R2.TtsVoice

data class VoiceInfo(
    var ttsVoiceName: String,
    var ttsVoice: TtsVoice
) {
}
