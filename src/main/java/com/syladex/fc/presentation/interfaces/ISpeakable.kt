package com.syladex.fc.presentation.interfaces

import com.syladex.fc.base.sqlite.IWord

import com.syladex.core.languages.LanguageType as Language2

/**
 * These checks let callers test support before calling the ISpeak methods.
 */
interface ISpeakable: ISpeak {
    fun shouldSpeak(): Boolean
    fun canSpeakOnLanguage(language: Language2): Boolean
    fun canSpeakOnWord(word: IWord): Boolean
}
