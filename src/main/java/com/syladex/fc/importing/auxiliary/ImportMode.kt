/*
 * Tells importing a file apart from restoring the database.
 */
package com.syladex.fc.importing.auxiliary

enum class ImportMode {
    IMPORT_FILE,
    RESTORE_DATABASE
}
