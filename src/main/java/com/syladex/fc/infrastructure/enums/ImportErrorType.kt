/*
 * Lists the failure kinds an import can report, including an empty file.
 */
package com.syladex.fc.infrastructure.enums

enum class ImportErrorType {
    ERROR,
    ERROR_LXB,
    ERROR_GOOGLE_SHEET,
    EMPTY_FILE
}
