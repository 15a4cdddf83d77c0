/*
 * Four plain enum constants naming import kinds, with NONE among them.
 */
package com.syladex.fc.importing.enums

enum class ImportType {
    NONE, PROTO, EXCEL, GOOGLE_SHEET
}
