/*
 * Pairs a voice with the label shown for it in voice lists.
 */
package com.syladex.fc.infrastructure.implementation.tts_settings.value_objects

import tts.data.TtsVoice

data class VoiceInfo(var ttsVoiceName: String, var ttsVoice: TtsVoice)
