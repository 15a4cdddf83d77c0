package com.syladex.fc.presentation.dialogfragments.word_edit_dialog.interfaces

import app.grammar.Language2

/**
 * Receives speak requests and checked-translation changes from the translation layouts.
 */
interface TranslationLayoutListener {
    fun onSpeakButton(text: String, language: Language2)
    fun onCheckedTranslation()
}
