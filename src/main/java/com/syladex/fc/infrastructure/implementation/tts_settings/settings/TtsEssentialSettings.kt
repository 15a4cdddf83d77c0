/*
 * Serializable record of package code, voice key and speech rate (default 1.0f).
 */
package com.syladex.fc.infrastructure.implementation.tts_settings.settings

import kotlinx.serialization.Serializable

@Serializable
class TtsEssentialSettings {
	var packageCode: String = ""
	var voiceKey: String = ""
	var speechRate: Float = 1.0f
}
