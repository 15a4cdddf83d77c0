/*
 * Lists the import kinds, with NONE besides the three source kinds.
 */
package com.syladex.fc.presentation.features.word_importing.enums

enum class ImportType {
    NONE,
    PROTO,
    EXCEL,
    GOOGLE_SHEET
}
