/*
 * Turns a TtsSettingsMode into a localized display name, with NONE and any unmapped mode falling
 * back to a literal.
 */
package com.syladex.fc.dialogfragments.views.tts_settings_dialog

import S2.TtsSettingsMode

import U2.Localizer

import com.syladex.fc.R

class TtsSettingsModeStringProvider(private val _localizer: Localizer) {
    private val _names = mapOf(
        TtsSettingsMode.NONE to null,
        TtsSettingsMode.GENERAL to R.string.tts_settings_mode_general,
        TtsSettingsMode.GAMES to R.string.tts_settings_mode_games,
        TtsSettingsMode.PLAYER to R.string.tts_settings_mode_player
    )

    fun getString(ttsSettingsMode: TtsSettingsMode): String {
        // A null resource or a missing key both yield "None".
        return _names[ttsSettingsMode]?.let { _localizer.getString(it) } ?: "None"
    }
}
