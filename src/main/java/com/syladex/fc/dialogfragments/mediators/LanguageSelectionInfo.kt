/*
 * Bundles a selected Language with its LanguageSelectionMode as one value.
 */
package com.syladex.fc.dialogfragments.mediators

import com.syladex.fc.dialogfragments.enums.LanguageSelectionMode

import z2.Language

data class LanguageSelectionInfo( val language: Language, val mode: LanguageSelectionMode )
