package com.syladex.fc.util

import n2.Country
import n2.Language

interface OsService {
    /**
     * AndroidOsService puts the SIM country first; the list may be empty.
     */
    fun getCountriesByDevice(): List<Country>;

    fun getUiLanguage(): Language
}
