package grammar

import com.syladex.core.languages.LanguageType

/**
 * Prepares a word's usage sample for display: line breaks are unified and blanks around the sample and
 * around its lines are removed.
 */
class SampleFormatter {
    fun format(sample: CharSequence, language: LanguageType?): String =
        sample.toString().replace("\r\n", "\n").lines().joinToString("\n") { it.trim() }.trim()

    companion object {
        @JvmField
        val instance: Lazy<SampleFormatter> = lazy { SampleFormatter() }
    }
}
