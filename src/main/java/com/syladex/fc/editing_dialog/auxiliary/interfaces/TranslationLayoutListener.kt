/*
 * Callbacks that translation views raise for checked translations and speak-button taps.
 */
package com.syladex.fc.editing_dialog.auxiliary.interfaces

import z2.Language

interface TranslationLayoutListener {
    fun onCheckedTranslation()
    fun onSpeakButton(text: String, language: Language)
}
