/*
 * Turns a TtsSettingsMode into a display name, using localized strings for the modes that have
 * one.
 */
package com.syladex.fc.presentation.dialogfragments.views.tts_settings_dialog

import com.syladex.fc.R

import tts.TtsSettingsMode

import app.util2.Localizer

class TtsSettingsModeStringProvider(private val _localizer: Localizer) {
    private val _names = mapOf(
        TtsSettingsMode.NONE to null,
        TtsSettingsMode.GENERAL to   R.string.tts_settings_mode_general,
        TtsSettingsMode.GAMES to     R.string.tts_settings_mode_games,
        TtsSettingsMode.PLAYER to    R.string.tts_settings_mode_player,
    )

    fun getString(ttsSettingsMode: TtsSettingsMode): String {
        // NONE maps to null, as does any mode missing from the map. Both fall back to the literal
        // "None", which is not localized.
        return _names[ttsSettingsMode]?.let { _localizer.getString(it) } ?: "None"
    }
}
