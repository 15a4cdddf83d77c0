/*
 * Defines the callbacks through which translation views report a speak request and a change in the
 * checked translations.
 */
package com.syladex.fc.presentation.dialogfragments.word_edit_dialog.interfaces

import com.syladex.core.languages.LanguageType

interface TranslationLayoutListener {
    fun onSpeakButton(text: String, language: LanguageType)
    fun onCheckedTranslation()
}
