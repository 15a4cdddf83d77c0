/*
 * Serializable map holding at most one set of essential settings per TtsSettingsMode, empty by
 * default.
 */
package com.syladex.fc.tts.settings

import com.syladex.tts.enums.TtsSettingsMode

import kotlinx.serialization.Serializable

@Serializable
class TtsEssentialSettingsForLanguage {
    var items: MutableMap<TtsSettingsMode, TtsEssentialSettings> = mutableMapOf()
}
