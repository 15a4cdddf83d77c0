/*
 * Contract for the countries reported by the device and for the UI language.
 */
package com.syladex.fc.util

import app.grammar.Country
import com.syladex.core.languages.LanguageType as Language

interface OsService {
    fun getCountriesByDevice(): List<Country>;

    fun getUiLanguage(): Language
}
