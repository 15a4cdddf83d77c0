/*
 * Serializable map keying TtsExtraSettings by TtsSettingsMode, shaped like the essential-settings
 * map; it starts empty.
 */
package com.syladex.fc.infrastructure.implementation.tts_settings.settings

import tts.TtsSettingsMode
import kotlinx.serialization.Serializable

@Serializable
class TtsExtraSettingsForLanguage {
	var items: MutableMap<TtsSettingsMode, TtsExtraSettings> = mutableMapOf()
}
