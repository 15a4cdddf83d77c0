/*
 * Shared string keys for import fragment results; the success key is the same one toImportResult
 * reads.
 */
package com.syladex.fc.importing.view

object FragmentResultKeys {
    const val IMPORT_CLOSE_RESULT_KEY = "close_result"
    const val IMPORT_RESULT_KEY = "import_result"
    const val IMPORT_SUCCESS_KEY = "success"
}
