/*
 * Translates between Android locales and LanguageType values. The locale getter reads the first
 * configured locale from the context given by ValidContextProvider, language maps that locale onto
 * LanguageType.entries, and the setter hands a per-app locale to AppCompatDelegate. The supported
 * list is built from the BuildConfig codes once, on first use.
 */
package com.syladex.fc.infrastructure.services.platform

import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.syladex.core.languages.LanguageType
import com.syladex.fc.BuildConfig
import com.syladex.fc.domain.interfaces.UILocaleService
import com.syladex.fc.infrastructure.interfaces.ValidContextProvider
import java.util.Locale

/**
 * Maps the device locale to LanguageType and exposes the languages listed in
 * BuildConfig.SUPPORTED_LANGUAGES.
 */
class AndroidUILocaleService(private val _validContextProvider: ValidContextProvider): UILocaleService {

    /**
     * Lazy, so BuildConfig is scanned only on the first read of supportedLanguages, and the same
     * list is returned after that.
     */
    private val _supportedLanguages by lazy {
        loadListOfSupportedLanguages()
    }

    /**
     * Checks the code against each entry's locale language and ISO 3 code. It returns the first
     * hit in enum order, or null if there is none. Entries with no locale never match.
     */
    private fun getLanguageByAbbr(abbr: String): LanguageType? {
        var language: LanguageType? = null
        for (candidate in LanguageType.entries) {
            if (candidate.locale?.language == abbr || candidate.locale?.isO3Language == abbr) {
                language = candidate
                break
            }
        }
        return language
    }

    /**
     * Compares the ISO 3 code of the given locale with each entry's language and ISO 3 code. The
     * first match in enum order wins, and the result is null if none matches.
     */
    private fun getLanguageByLocale(locale: Locale): LanguageType? {
        var language: LanguageType? = null
        for (candidate in LanguageType.entries) {
            if (candidate.locale?.language == locale.isO3Language || candidate.locale?.isO3Language == locale.isO3Language) {
                language = candidate
                break
            }
        }
        return language
    }

    /**
     * Codes with no matching LanguageType are dropped. The rest keep the BuildConfig order.
     */
    private fun loadListOfSupportedLanguages(): List<LanguageType> {
        val supportedLanguages = mutableListOf<LanguageType>()
        for (iso in BuildConfig.SUPPORTED_LANGUAGES) {
            val language = getLanguageByAbbr(iso)
            if (language != null) {
                supportedLanguages.add(language)
            }
        }
        return supportedLanguages
    }

    /**
     * The locale getter never yields null, so the !! here cannot throw.
     */
    override val language: LanguageType get() {
        // Falls back to English when the current locale maps to no LanguageType.
        return getLanguageByLocale(locale!!) ?: LanguageType.ENG
    }

    override var locale: Locale?
        get() {
        val config = _validContextProvider.getValidContext().resources.configuration
        // From API 24 the full configured locale list is read; before that only the single
        // configuration locale is available.
        val locales: LocaleListCompat = if (Build.VERSION.SDK_INT >= 24) LocaleListCompat.wrap(config.locales) else LocaleListCompat.create(config.locale)
        // An empty list and a null first entry both fall back to English.
        return if (locales.size() > 0) locales[0] ?: Locale.ENGLISH else Locale.ENGLISH

    }
        set(locale) {
        // Null sets an empty list, which AppCompat treats as following the system locales again.
        AppCompatDelegate.setApplicationLocales(if(locale!=null) LocaleListCompat.create(locale) else LocaleListCompat.getEmptyLocaleList())
    }

    override val supportedLanguages: List<LanguageType> get() = _supportedLanguages
}
