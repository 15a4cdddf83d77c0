/*
 * Serializable wrapper around the parameter set; a new instance starts with default
 * TtsSettingsParameters.
 */
package com.syladex.fc.tts.settings

import kotlinx.serialization.Serializable

@Serializable
class TtsExtraSettings {
    var params: TtsSettingsParameters = TtsSettingsParameters()
}
