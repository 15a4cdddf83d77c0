/*
 * Bundles voice tuning entries with a premium flag, defaulting to empty and false.
 */
package com.syladex.fc.presentation.dialogfragments.infos

data class UpdateVoiceInformation(
    val voiceInfo: List<VoiceTuningInfo> = emptyList(),
    val isPremium: Boolean = false
)
