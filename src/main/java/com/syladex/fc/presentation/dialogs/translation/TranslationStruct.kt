/*
 * Carries the words, examples and synonyms chosen for one translation; buildExamples joins
 * examples as "text - translation" entries separated by a comma and line break, or returns an
 * empty string when there are none.
 */
package com.syladex.fc.presentation.dialogs.translation

import translation.Example
import translation.WordTranslation

data class TranslationStruct(
    var words: List<WordTranslation>,
    var examples: List<Example> = mutableListOf(),
    var synonyms: List<String> = mutableListOf()
) {

    fun buildExamples(): String {
        val sb = StringBuilder()
        for (example in examples) {
            if (sb.isNotEmpty()) {
                sb.append(",")
                sb.appendLine()
            }
            sb.append("${example.text} - ${example.translation}")
        }
        return sb.toString()
    }
}
