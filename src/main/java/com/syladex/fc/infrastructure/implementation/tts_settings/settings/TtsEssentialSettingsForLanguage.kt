/*
 * Serializable map keying TtsEssentialSettings by TtsSettingsMode; it starts empty, so a mode may
 * have no entry.
 */
package com.syladex.fc.infrastructure.implementation.tts_settings.settings

import tts.TtsSettingsMode
import kotlinx.serialization.Serializable

@Serializable
class TtsEssentialSettingsForLanguage {
	var items: MutableMap<TtsSettingsMode, TtsEssentialSettings> = mutableMapOf()
}
