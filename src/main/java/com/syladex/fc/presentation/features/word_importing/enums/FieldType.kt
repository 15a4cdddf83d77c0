/*
 * Names the four fields, and each one maps to its own spinner in LanguageField.
 */
package com.syladex.fc.presentation.features.word_importing.enums

enum class FieldType {
    WORD,
    TRANSC,
    GENDER,
    SAMPLE
}
