package app.grammar

import com.syladex.core.languages.LanguageType

/**
 * A category name in one language; null while it is not entered yet.
 */
class TranslationEntry(
    @JvmField val language: LanguageType,
    @JvmField var name: String?,
)
