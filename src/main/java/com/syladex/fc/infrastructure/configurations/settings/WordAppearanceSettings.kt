/*
 * Exposes three word display switches as Boolean properties backed by PreferenceParams. Each
 * getter and its setter use the same key, so a written value is what later reads return.
 */
package com.syladex.fc.infrastructure.configurations.settings

import app.util2.Logger
import com.syladex.fc.infrastructure.preferences.PreferenceParams

class WordAppearanceSettings(
    private val preferences: PreferenceParams,
    private val log: Logger
) {
    var drawWordsInGenderColor: Boolean
        get() {
            // Reads true until a value has been stored, and the other two switches in this class
            // do the same.
            return preferences.getParam(PreferenceParams.Types.COLORIZED_WORD_IN_GENDER_COLOR, true)
        }
        set(value) {
            preferences.setParam(PreferenceParams.Types.COLORIZED_WORD_IN_GENDER_COLOR, value)
        }

    var markCyrillicCharsInLatinField: Boolean
        get() {
            // The key keeps its own spelling and must match the key that stored values were
            // written under.
            return preferences.getParam(PreferenceParams.Types.WARNING_FOR_CIRILLIC_CHARS_IN_LATIN_FIELDS, true)
        }
        set(value) {
            preferences.setParam(PreferenceParams.Types.WARNING_FOR_CIRILLIC_CHARS_IN_LATIN_FIELDS, value)
        }

    var showFieldForNativeLanguage: Boolean
        get() {
            return preferences.getParam(PreferenceParams.Types.SHOW_NATIVE_LANGUAGE_FIELDS, true)
        }
        set(value) {
            preferences.setParam(PreferenceParams.Types.SHOW_NATIVE_LANGUAGE_FIELDS, value)
        }
}
