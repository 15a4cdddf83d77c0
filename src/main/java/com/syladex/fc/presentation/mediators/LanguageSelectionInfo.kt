package com.syladex.fc.presentation.mediators

import com.syladex.fc.presentation.dialogfragments.enums.LanguageSelectionMode
import com.syladex.core.languages.LanguageType as Language3

/**
 * Value carried by LanguageSelectionMediator.onLanguageSelection: the chosen language and the
 * selection mode.
 */
data class LanguageSelectionInfo(
    val language: Language3,
    val mode: LanguageSelectionMode,
)
