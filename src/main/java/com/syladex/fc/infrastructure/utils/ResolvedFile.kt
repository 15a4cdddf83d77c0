/*
 * Wraps a file and, on close, deletes it only when shouldDelete is set and the file still exists.
 */
package com.syladex.fc.infrastructure.utils

import java.io.Closeable
import java.io.File

data class ResolvedFile(
    val file: File,
    val shouldDelete: Boolean
) : Closeable {
    override fun close() {
        if (shouldDelete && file.exists()) {
            file.delete()
        }
    }
}
