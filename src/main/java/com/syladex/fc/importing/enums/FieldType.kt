/*
 * Four plain enum constants naming the field kinds used by the importing code.
 */
package com.syladex.fc.importing.enums

enum class FieldType {
    WORD, TRANSC, GENDER, SAMPLE
}
