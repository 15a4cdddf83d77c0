/*
 * Mutable holder of the selected item ids for the word, transc, gender and sample fields.
 */
package com.syladex.fc.importing.auxiliary

data class LanguageDescription(
    var wordId: Int,
    var transcId: Int,
    var genderId: Int,
    var sampleId: Int
)
