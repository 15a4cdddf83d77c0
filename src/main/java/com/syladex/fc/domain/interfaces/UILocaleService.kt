/*
 * Exposes the UI language, a settable nullable locale and the supported languages.
 */
package com.syladex.fc.domain.interfaces

import com.syladex.core.languages.LanguageType
import java.util.Locale

interface UILocaleService {
    val language: LanguageType
    var locale: Locale?
    val supportedLanguages: List<LanguageType>
}
