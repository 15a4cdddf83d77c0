/*
 * Reads and sets the app's UI locale and maps locales onto the app's language enum. The current
 * locale comes from the valid context's configuration, falling back to English when the list is
 * empty or its first entry is null. setLocale applies per-app locales through AppCompatDelegate.
 * Supported languages are computed once, on first request, from the build-time abbreviation list.
 */
package com.syladex.fc.util

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.ConfigurationCompat
import androidx.core.os.LocaleListCompat

import com.syladex.fc.BuildConfig
import com.syladex.fc.main.ValidContextProvider

import java.util.Locale

import n2.AppLanguage

class AndroidUILocaleService(private val _validContextProvider: ValidContextProvider
) : UILocaleService {

    private val _supportedLanguages : List<AppLanguage> by lazy {
        loadListOfSupportedLanguages()
    }

    override fun getSupportedLanguages(): List<AppLanguage> {
        return _supportedLanguages
    }

    override fun getLanguage(): AppLanguage {
        // A locale that matches no AppLanguage yields ENG.
        return getLanguageByLocale(getLocale()) ?: AppLanguage.ENG
    }

    override fun getLocale(): Locale {
        val ls = ConfigurationCompat.getLocales(_validContextProvider.getValidContext().resources.configuration);
        return if (ls.size() > 0) {
            ls.get(0) ?: Locale.ENGLISH;
        } else Locale.ENGLISH
    }

    override fun setLocale(locale: Locale?) {
        // An empty list removes the per-app override, so the app follows the system locales again.
        val list: LocaleListCompat = if (locale != null) LocaleListCompat.create(locale) else LocaleListCompat.getEmptyLocaleList()
        AppCompatDelegate.setApplicationLocales(list)
    }

    private fun getLanguageByLocale(locale: Locale) : AppLanguage? {
        // Compares both abbr and abbr2 with the locale's three-letter language code, e.g.
        // Locale.GERMAN gives "deu".
        return AppLanguage.values().firstOrNull { it.abbr == locale.isO3Language || it.abbr2 == locale.isO3Language }
    }

    private fun getLanguageByAbbr(abbr: String) : AppLanguage? {
        return AppLanguage.values().firstOrNull { it.abbr == abbr || it.abbr2 == abbr}
    }

    private fun loadListOfSupportedLanguages(): List<AppLanguage> {
        var list = mutableListOf<AppLanguage?>();

        BuildConfig.SUPPORTED_LANGUAGES.forEach { lang_abbr ->
            list.add(getLanguageByAbbr(lang_abbr))
        }

        // Abbreviations with no matching AppLanguage are dropped, and the order of the build list
        // is kept.
        return list.filterNotNull();
    }

}
