/*
 * Lists the four sources that imported data can come from.
 */
package com.syladex.fc.presentation.features.word_importing.auxiliary

enum class ImportSrcType {
    PARENT_ACTIVITY,
    PROTO,
    EXCEL,
    GOOGLE_SHEET
}
