/*
 * Speech contract: speak a word with optional muting, plain text in a language, or by button.
 */
package com.syladex.fc.presentation.interfaces

import com.syladex.fc.base.sqlite.IWord

import com.syladex.core.languages.LanguageType

interface ISpeak {
    fun onSpeak(word: IWord, muteBasedOnSettings: Boolean)
    fun onSpeak(text: String?, language: LanguageType)
    fun onSpeakByButton(word: IWord)
}
