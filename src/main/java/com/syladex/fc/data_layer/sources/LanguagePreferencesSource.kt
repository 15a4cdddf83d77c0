/*
 * Reads and writes language choices and a direction flag as integers in a SharedPreferences
 * instance supplied by the caller, with -1 as the not-set marker on read.
 */
package com.syladex.fc.data_layer.sources

import android.content.SharedPreferences
import com.syladex.fc.domain.enums.Language
import com.syladex.fc.domain.enums.LanguageIndex

class LanguagePreferencesSource(private val _preferences: SharedPreferences) {
    fun getLanguage(index: LanguageIndex) : Language? {
        // The key is "Lang_" followed by the index's string form, so each LanguageIndex has its
        // own slot; -1 means never saved and gives null.
        val languageAsValue = _preferences.getInt(Companion.PREFERENCE_LANG + index, -1)
        return if (languageAsValue != -1) {
            Language.byId(languageAsValue)
        } else {
            null
        }
    }

    fun getLanguageDirection() : Boolean {
        val directionAsValue = _preferences.getInt(Companion.PREFERENCE_LANGDIRECTION, -1)
        // Only a stored 1 counts as true; 0 and the unset default -1 both give false.
        return directionAsValue == 1
    }

    fun setLanguage(index: LanguageIndex, language: Language) {
        val editor = _preferences.edit()
        val languageAsValue = language.id
        editor.putInt(Companion.PREFERENCE_LANG + index, languageAsValue)
        editor.commit()
    }

    fun setLanguageDirection(direction: Boolean) {
        val editor = _preferences.edit()
        val directionAsValue = if (direction) 1 else 0
        editor.putInt(Companion.PREFERENCE_LANGDIRECTION, directionAsValue)
        editor.commit()
    }
    companion object {
        private const val PREFERENCE_LANGDIRECTION = "LangDirection"
        private const val PREFERENCE_LANG = "Lang_"
    }
}
