package flags

import com.syladex.core.languages.LanguageType

/** Shared flag lookup; getFlagResource is null when the language has no flag. */
class FlagResolver {
    companion object {
        private var instance: FlagResolver? = null

        @JvmStatic
        fun getInstance(): FlagResolver? {
            if (instance == null) instance = FlagResolver()
            return instance
        }
    }

    fun getFlagResource(language: LanguageType?): Int? = FlagMapper().getFlagResource(language)
}
