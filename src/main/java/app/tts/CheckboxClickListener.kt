package app.tts

import com.syladex.core.languages.LanguageType

/**
 * Holds the sample that a voice test speaks for each language: the language's name in itself.
 */
class CheckboxClickListener {
    companion object {
        @JvmField
        val LOCALIZED_VALUE_BY_TEST_KEY: Map<LanguageType, String> =
            LanguageType.values().filter { it.originalName.isNotEmpty() }.associateWith { it.originalName }
    }
}
