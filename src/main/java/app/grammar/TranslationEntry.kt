<<<<<<< HEAD
package app.grammar

import com.syladex.core.languages.LanguageType

/**
 * A text in one language, such as one side of a category name.
 */
class TranslationEntry(@JvmField val language: LanguageType, @JvmField val text: String)
||||||| c74d5c0
=======
package app.grammar

import com.syladex.core.languages.LanguageType

/**
 * A category name in one language; null while it is not entered yet.
 */
class TranslationEntry(
    @JvmField val language: LanguageType,
    @JvmField var name: String?,
)
>>>>>>> data2
