package utils

import com.syladex.core.languages.LanguageType

object LanguageUtils {

    /**
     * The LanguageType entry that a language value stands for, looked up by its id.
     */
    @JvmStatic
    fun toLanguageCode(language: LanguageType): LanguageType = LanguageType.getLangById(language.id)
}
