package com.syladex.fc.util

import app.grammar.Country
import n2.Language

interface OsService {
    /**
     * AndroidOsService puts the SIM country first; the list may be empty.
     */
    fun getCountriesByDevice(): List<Country>;

    fun getUiLanguage(): Language
}
