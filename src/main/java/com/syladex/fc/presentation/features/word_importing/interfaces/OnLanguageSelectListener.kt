/*
 * Callback that reports which language was chosen for a given id.
 */
package com.syladex.fc.presentation.features.word_importing.interfaces

import com.syladex.core.languages.LanguageType as Language

interface OnLanguageSelectListener {
	fun onLanguageSelect(langId: Int, language: Language)
}
