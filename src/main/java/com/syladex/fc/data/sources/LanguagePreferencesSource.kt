/*
 * Persists the language for each side and a direction flag in SharedPreferences. Every setter
 * writes synchronously with commit, so a read right after it sees the new value.
 */
package com.syladex.fc.data.sources

import android.content.SharedPreferences
import com.syladex.core.languages.LanguageType
import com.syladex.fc.base.sqlite.IndexType as LanguageSide

class LanguagePreferencesSource(preferences: SharedPreferences) {
    private val _preferences: SharedPreferences = preferences

    fun getLanguageDirection(): Boolean {
        val defValue: Int = -1 // not init 0-> some languageDirection 0
        // Only a stored 1 gives true; both a stored 0 and the unset default -1 read as false.
        return _preferences.getInt(PREFERENCE_LANGDIRECTION, defValue) == 1
    }

    fun setLanguageDirection(direction: Boolean) {
        val editor = _preferences.edit()
        editor.putInt(PREFERENCE_LANGDIRECTION, if (direction) 1 else 0)
        editor.commit()
    }

    fun setLanguage(index: LanguageSide, language: LanguageType) {
        val editor = _preferences.edit()
        // The key is the prefix plus the side's string form, so each side keeps its own id;
        // getLanguage returns null for a side until setLanguage has stored one.
        editor.putInt(PREFERENCE_LANG + index, language.id)
        editor.commit()
    }

    fun getLanguage(index: LanguageSide): LanguageType? {
        val langId = _preferences.getInt(PREFERENCE_LANG + index, -1)
        return if (langId != -1) {
            LanguageType.fromId(langId)
        } else {
            null
        }
    }

    companion object {
        private const val PREFERENCE_LANGDIRECTION = "LangDirection"
        private const val PREFERENCE_LANG = "Lang_"
    }
}
