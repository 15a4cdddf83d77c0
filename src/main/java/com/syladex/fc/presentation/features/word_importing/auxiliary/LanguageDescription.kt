/*
 * Holds four mutable ids, one per field, as read from the spinners.
 */
package com.syladex.fc.presentation.features.word_importing.auxiliary

data class LanguageDescription(var wordId: Int, var transcId: Int, var genderId: Int, var sampleId: Int)
