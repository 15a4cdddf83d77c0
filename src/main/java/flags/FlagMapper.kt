package flags

import com.syladex.fc.R
import com.syladex.core.languages.LanguageType

/**
 * Maps a language to the drawable shown as its flag. The app ships one flag template, used for
 * every entry that is a real language; entries without a locale (NONE, EXPL, subjects) and null
 * have no flag.
 */
class FlagMapper {
    companion object {
        @JvmStatic
        var instance: FlagMapper? = null
    }

    fun getFlagResource(language: LanguageType?): Int? {
        if (language == null || language.locale == null) return null
        return R.drawable.language_flag_template
    }
}
