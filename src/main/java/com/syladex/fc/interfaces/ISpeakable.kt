/*
 * Adds checks on whether speech is allowed overall, for a word, or for a nullable language.
 */
package com.syladex.fc.interfaces

import com.syladex.fc.base.sqlite.IWord

import n2.Language

interface ISpeakable : ISpeak {
    
    fun shouldSpeak(): Boolean
    fun canSpeakOnWord(word: IWord): Boolean
    fun canSpeakOnLanguage(language: Language?): Boolean
}
