package grammar

import com.syladex.core.languages.LanguageType

/**
 * Prepares a word's usage sample for display: surrounding blanks are trimmed, and a sample in a
 * right-to-left language is wrapped in a right-to-left isolate so it reads correctly inside
 * left-to-right text.
 */
class SampleFormatter {
    companion object {
        @JvmField
        val instance: Lazy<SampleFormatter> = lazy { SampleFormatter() }
    }

    fun format(sample: CharSequence, language: LanguageType?): String {
        val text = sample.toString().trim()
        return if (language != null && language.orientation == 1) "\u2067$text\u2069" else text
    }
}
