package com.syladex.fc.presentation.dialogfragments.infos

import com.syladex.core.languages.LanguageType as Language3

/**
 * Both fields can be reassigned, which changes equality and hash code afterwards.
 */
data class VoiceTuningInfo(
    var language: Language3,
    var currentVoice: CurrentVoiceSettings
)
