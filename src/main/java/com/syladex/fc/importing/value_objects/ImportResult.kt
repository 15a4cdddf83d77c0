/*
 * Rebuilds an ImportResult from the Bundle's "success" boolean, which is false when absent.
 */
package com.syladex.fc.importing.value_objects

import android.os.Bundle

fun Bundle.toImportResult(): ImportResult {
    return ImportResult(getBoolean("success", false))
}
