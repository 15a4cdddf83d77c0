/*
 * Holds the chosen words for one article plus optional examples and synonyms. buildExamples writes
 * each example as "a - b", puts a comma and newline between entries, and returns an empty string
 * when there are no examples.
 */
package com.syladex.fc.dialogs.translation

import I2.f_2
import I2.h_2

data class TranslationStruct(
    var words: List<h_2>,
    var examples: List<f_2> = ArrayList(),
    var synonyms: List<String> = ArrayList()
) {
    fun buildExamples(): String {
        val buffer = StringBuilder()
        for (voc in this.examples) {
            if (buffer.isNotEmpty()) {
                buffer.append(",")
                buffer.append('\n')
            }
            buffer.append(voc.a + " - " + voc.b)
        }
        return buffer.toString()
    }
}
