package com.syladex.fc.settings

import app.util2.Logger as c_2
import com.syladex.fc.preferences.PreferenceParams

/**
 * Persists how words are drawn and edited. There are three switches, each true by default when
 * nothing is stored. Every read and write goes directly to PreferenceParams without caching.
 */
class WordAppearanceSettings(preferences: PreferenceParams, log: c_2) {
    private val _preferences = preferences
    private val _log = log

    var drawWordsInGenderColor: Boolean
        get() = _preferences.getParam(PreferenceParams.Types.COLORIZED_WORD_IN_GENDER_COLOR, true)
        set(value) {
            _preferences.setParam(PreferenceParams.Types.COLORIZED_WORD_IN_GENDER_COLOR, value)
        }
    var showFieldForNativeLanguage: Boolean
        get() = _preferences.getParam(PreferenceParams.Types.SHOW_NATIVE_LANGUAGE_FIELDS, true)
        set(value) {
            _preferences.setParam(PreferenceParams.Types.SHOW_NATIVE_LANGUAGE_FIELDS, value)
        }

    /**
     * Defaults to true, so the mark is on until it is switched off.
     */
    var markCyrillicCharsInLatinField: Boolean
        get() = _preferences.getParam(PreferenceParams.Types.WARNING_FOR_CIRILLIC_CHARS_IN_LATIN_FIELDS, true)
        set(value) {
            _preferences.setParam(PreferenceParams.Types.WARNING_FOR_CIRILLIC_CHARS_IN_LATIN_FIELDS, value)
        }
}
