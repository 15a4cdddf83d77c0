/*
 * Mutable pairing of a language with its current voice settings.
 */
package com.syladex.fc.presentation.dialogfragments.infos

import com.syladex.core.languages.LanguageType

data class VoiceTuningInfo(
    var language: LanguageType,
    var currentVoice: CurrentVoiceSettings
)
