package com.syladex.fc.domain.interfaces

import com.syladex.core.languages.LanguageType as Language3
import java.util.Locale

/**
 * locale is the only writable member; the other two are read-only.
 */
interface UILocaleService {
    val language: Language3
<<<<<<< HEAD
    var locale: Locale?
||||||| c74d5c0
    var locale: Locale
=======
    val locale: Locale
    fun setLocale(locale: Locale?)
>>>>>>> start
    val supportedLanguages: List<Language3>
}
