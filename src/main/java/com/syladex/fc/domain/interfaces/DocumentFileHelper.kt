/*
 * Declares lookups, creation and existence checks for storage-access DocumentFile objects and
 * their Uris.
 */
package com.syladex.fc.domain.interfaces

import android.net.Uri
import androidx.documentfile.provider.DocumentFile

interface DocumentFileHelper {
    /**
     * The nullable result means callers must handle the case where no file is returned; extension
     * may be null.
     */
    fun checkAndCreateFile(path: DocumentFile, mimeType: String, fileName: String, extension: String?): DocumentFile?
    fun getDocumentFile(uri: Uri): DocumentFile?
    fun getDocumentFileUri(uri: Uri?): Uri?
    fun getDocumentPath(uri: Uri): DocumentFile?
    fun isDocumentUri(uri: Uri): Boolean
    fun isFileExist(uri: Uri): Boolean
}
