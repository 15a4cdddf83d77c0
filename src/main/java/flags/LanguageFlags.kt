package flags

import com.syladex.core.languages.LanguageType

/** Flag lookup for the intro screens; null when the language has no flag. */
class LanguageFlags {
    companion object {
        @JvmStatic
        var instance: LanguageFlags? = null
    }

    fun getFlagResId(language: LanguageType?): Int? = FlagMapper().getFlagResource(language)
}
