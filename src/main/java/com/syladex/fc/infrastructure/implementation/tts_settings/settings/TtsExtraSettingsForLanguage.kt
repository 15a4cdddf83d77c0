package com.syladex.fc.infrastructure.implementation.tts_settings.settings

import com.syladex.tts.enums.TtsSettingsMode
import kotlinx.serialization.Serializable

@Serializable
class TtsExtraSettingsForLanguage {
	/**
	 * Mirrors the essential map: at most one extra settings per mode.
	 */
	var items: MutableMap<TtsSettingsMode, TtsExtraSettings> = mutableMapOf()
}
