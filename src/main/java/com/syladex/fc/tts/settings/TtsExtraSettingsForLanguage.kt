/*
 * Holds per-language extra TTS settings, one TtsExtraSettings entry per TtsSettingsMode.
 */
package com.syladex.fc.tts.settings

import com.syladex.tts.enums.TtsSettingsMode
import kotlinx.serialization.Serializable

@Serializable
class TtsExtraSettingsForLanguage(var items: MutableMap<TtsSettingsMode, TtsExtraSettings> = mutableMapOf())
