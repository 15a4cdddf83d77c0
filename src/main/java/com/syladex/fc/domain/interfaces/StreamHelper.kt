/*
 * Declares conversions from a Uri, FileInformation or DocumentFile into an extension, a resolved
 * file or a stream.
 */
package com.syladex.fc.domain.interfaces

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.syladex.fc.infrastructure.helpers.files.value_objects.FileInformation
import com.syladex.fc.infrastructure.utils.ResolvedFile
import java.io.InputStream
import java.io.OutputStream

interface StreamHelper {
    fun getFileExtension(uri: Uri): String
    /**
     * The resolved file and every stream getter are nullable, so each caller must handle a null
     * result before reading or writing.
     */
    fun uriToFile(uri: Uri): ResolvedFile?
    fun getInputStream(fileInformation: FileInformation): InputStream?
    fun getInputStream(documentFile: DocumentFile): InputStream?
    fun getOutputStream(file: DocumentFile): OutputStream?
}
