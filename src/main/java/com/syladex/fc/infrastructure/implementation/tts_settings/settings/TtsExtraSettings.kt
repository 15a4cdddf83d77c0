/*
 * Serializable wrapper around one TtsSettingsParameters, created fresh for each instance.
 */
package com.syladex.fc.infrastructure.implementation.tts_settings.settings

import kotlinx.serialization.Serializable

@Serializable
class TtsExtraSettings {
	var params: TtsSettingsParameters = TtsSettingsParameters()
}
