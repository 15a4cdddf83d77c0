/*
 * Callback interface that receives a language id together with its LanguageType when a selection
 * is made.
 */
package com.syladex.fc.importing.interfaces

import com.syladex.core.languages.LanguageType

interface OnLanguageSelectListener {
    fun onLanguageSelect(langId: Int, language: LanguageType)
}
