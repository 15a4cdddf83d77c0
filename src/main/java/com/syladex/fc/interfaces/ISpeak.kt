/*
 * Contract to speak a word, free text in a language, or a word by button.
 */
package com.syladex.fc.interfaces

import com.syladex.fc.base.sqlite.IWord

import n2.Language

interface ISpeak {
    
    fun onSpeak(word: IWord, muteBasedOnSettings: Boolean)
    fun onSpeak(text: String, language: Language)
    fun onSpeakByButton(word: IWord)
}
