/*
 * Immutable pair of a chosen LanguageType and the LanguageSelectionMode it was chosen in.
 */
package com.syladex.fc.presentation.mediators

import com.syladex.fc.presentation.dialogfragments.enums.LanguageSelectionMode
import com.syladex.core.languages.LanguageType

data class LanguageSelectionInfo(
    val language: LanguageType,
    val mode: LanguageSelectionMode,
)
