/*
 * Separates importing a file from restoring the database.
 */
package com.syladex.fc.presentation.features.word_importing.auxiliary

enum class ImportMode {
    IMPORT_FILE,
    RESTORE_DATABASE
}
