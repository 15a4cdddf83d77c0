/*
 * Extends ISpeak with checks for whether speaking is enabled and possible for a language or word.
 */
package com.syladex.fc.presentation.interfaces

import com.syladex.fc.base.sqlite.IWord

import com.syladex.core.languages.LanguageType

interface ISpeakable: ISpeak {
    fun shouldSpeak(): Boolean
    fun canSpeakOnLanguage(language: LanguageType): Boolean
    fun canSpeakOnWord(word: IWord): Boolean
}
