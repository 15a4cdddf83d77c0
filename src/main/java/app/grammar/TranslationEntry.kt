package app.grammar

import com.syladex.core.languages.LanguageType

/**
 * A text in one language, such as one side of a category name.
 */
class TranslationEntry(@JvmField val language: LanguageType, @JvmField val text: String)
