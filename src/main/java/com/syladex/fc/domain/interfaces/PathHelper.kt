/*
 * Exposes cache, internal and external backup locations, default info and backup file names, and
 * checks on Uris.
 */
package com.syladex.fc.domain.interfaces

import android.net.Uri
import com.syladex.fc.domain.entities.files.FileInformation
import java.io.File

interface PathHelper {

    val cachePath: File
    val internalPath: File
    /**
     * Both external backup paths are nullable, so callers must handle a missing location.
     */
    val externalBackupPath: Uri?
    val defaultInfo: FileInformation
    val defaultBackupFileNameBeforeSynchronization: String
    val defaultAutoBackupFileName: String
    /**
     * Returns null when no readable name is produced for the Uri.
     */
    fun getDocumentFileUriReadableName(uri: Uri): String?
    fun isDocumentFilePathUri(uri: Uri): Boolean
    fun isFileExist(uri: Uri): Boolean
    val savedExternalBackupPath: Uri?
    fun needToAskBackupPath(): Boolean
}
