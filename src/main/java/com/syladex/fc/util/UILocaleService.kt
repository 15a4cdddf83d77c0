/*
 * Contract for reading the UI language and locale, listing supported languages, and setting the
 * locale.
 */
package com.syladex.fc.util

import java.util.Locale

import n2.AppLanguage

interface UILocaleService {
    fun getLanguage() : AppLanguage

    fun getSupportedLanguages() : List<AppLanguage>

    fun getLocale() : Locale

    /**
     * In AndroidUILocaleService, null clears the app-specific locale.
     */
    fun setLocale (locale: Locale?)
}
