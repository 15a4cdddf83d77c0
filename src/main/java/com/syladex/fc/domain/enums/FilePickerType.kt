/*
 * Tells which of two purposes, restoring or importing, a file pick serves.
 */
package com.syladex.fc.domain.enums

enum class FilePickerType {
    RESTORE_FILE,
    IMPORT_FILE
}
