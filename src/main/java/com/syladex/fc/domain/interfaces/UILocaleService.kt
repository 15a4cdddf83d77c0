package com.syladex.fc.domain.interfaces

import com.syladex.core.languages.LanguageType as Language3
import java.util.Locale

/**
 * locale is the only writable member; the other two are read-only.
 */
interface UILocaleService {
    val language: Language3
    var locale: Locale?
    val supportedLanguages: List<Language3>
}
