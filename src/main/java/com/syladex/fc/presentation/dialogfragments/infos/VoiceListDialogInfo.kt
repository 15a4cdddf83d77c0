/*
 * Pairs a language with a list of voices and the current settings of the selected voice.
 */
package com.syladex.fc.presentation.dialogfragments.infos

import com.syladex.fc.infrastructure.implementation.tts_settings.value_objects.VoiceInfo

import com.syladex.core.languages.LanguageType

data class VoiceListDialogInfo(
    val language: LanguageType,
    val voices: List<VoiceInfo>,
    val currentVoice: CurrentVoiceSettings
)
