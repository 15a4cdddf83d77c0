package translation

import com.syladex.core.languages.LanguageType

/**
 * A translator's answer for one word: the articles found, languages as the service took them,
 * and the time the request took in milliseconds.
 */
class LookupResponse(
    @JvmField val sourceLanguage: LanguageType?,
    @JvmField val targetLanguage: LanguageType?,
    @JvmField val translations: List<Translation>,
    @JvmField val spellSuggestions: List<String>?,
    @JvmField val duration: Long,
)
