/*
 * Supplies app storage directories and the default backup file names, and checks whether the
 * stored external backup folder can still be used. The folder is read as a string for
 * TransferMode.BACKUP from TransferCommonHelper and parsed into a URI. externalBackupPath also
 * resolves it through the DocumentFileHelper and requires the folder to exist and be writable.
 * needToAskBackupPath adds the UriResolver's persisted-permission check on top of that. Errors are
 * logged and reported as null, false or an empty name.
 */
package com.syladex.fc.infrastructure.services.local

import app.util2.Logger
import a0.DocumentFile

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract

import com.syladex.fc.data.TransferCommonHelper
import com.syladex.fc.data.TransferMode
import com.syladex.fc.data.path.FileInformation
import com.syladex.fc.data.path.FileType
import com.syladex.fc.domain.interfaces.DocumentFileHelper
import com.syladex.fc.domain.interfaces.PathHelper
import com.syladex.fc.domain.interfaces.UriResolver

import java.io.File

internal class AndroidPathHelper(
    context: Context,
    private val _documentFileHelper: DocumentFileHelper,
    private val _uriResolver: UriResolver,
    private val _log: Logger,
) : PathHelper {

    private val _context: Context = context.applicationContext
    private val _defaultBackupFileName: String = "auto_backup." + FileType.LXB.fileExt
    private val _defaultBackupInfo = FileInformation("auto_backup", FileType.LXB)
    private val _defaultBackupFileNameBeforeSynchronization: String = "before_sync." + FileType.LXB.fileExt

    override val cachePath: File get() {
        return _context.cacheDir
    }

    override val internalPath: File get() {
        return _context.filesDir
    }

    override val defaultInfo get() =  _defaultBackupInfo
    override val defaultAutoBackupFileName: String get() = _defaultBackupFileName
    override val defaultBackupFileNameBeforeSynchronization: String get() { return _defaultBackupFileNameBeforeSynchronization }
    /**
     * Unlike externalBackupPath, this returns the stored URI without checking the folder.
     */
    override val savedExternalBackupPath: Uri?
        get() {
            try {
                return Uri.parse(TransferCommonHelper.getPath(TransferMode.BACKUP))
            }
            catch (ex: Exception) {
                _log.error(ex.message, ex)
                return null
            }
        }

    override val externalBackupPath: Uri?
        get() {
            try {
                val treeUri = Uri.parse(TransferCommonHelper.getPath(TransferMode.BACKUP))

                if (isDocumentFilePathUri(treeUri)) {
                    // If the URI cannot be normalized, the !! throws. The catch below logs it, and
                    // the getter returns null.
                    val targetFolder = DocumentFile.fromPath(_context, _documentFileHelper.getDocumentFileUri(treeUri)!!)
                    // Returns the raw tree URI, not the normalized document URI.
                    if (targetFolder?.canWrite() == true && targetFolder?.exists() == true) return treeUri
                }
            }
            catch (ex: Exception) {
                _log.error(ex.message, ex)
            }
            return null
        }

    override fun needToAskBackupPath(): Boolean {
        // True when there is no usable backup folder, or when no persisted write grant has the
        // same path as that folder.
        return externalBackupPath?.let { _uriResolver.hasUriPersistedWritePermission(it) } != true
    }

    override fun isDocumentFilePathUri(uri: Uri): Boolean {
        try {
            return if (isUriNotEmpty(uri)) {
                // The DocumentFile built here is discarded. The URI counts as valid only if
                // building it does not throw.
                DocumentFile.fromPath(_context, uri)
                true
            } else {
                false
            }
        } catch (ex: Exception) {
            _log.error(ex.message, ex)
        }

        return false
    }

    override fun isFileExist(uri: Uri): Boolean {
        return try {
            // Opens a read descriptor and closes it at once to test that the file is reachable. A
            // null resolver or descriptor, or any exception, gives false.
            _context.contentResolver?.openFileDescriptor(uri, "r")?.let { parcelFileDescriptor ->
                parcelFileDescriptor.close()
                true
            } ?: run {
                false
            }
        } catch (ex: Exception) {
            _log.error("FileDescriptorHelper::isFileExist", ex)
            false
        }
    }

    override fun getDocumentFileUriReadableName(uri: Uri): String {
        var name = ""
        try {
            if (isDocumentFilePathUri(uri)) {
                // Returns the document ID of the normalized URI. It stays an empty string if the
                // URI fails the check or the lookup throws.
                name = DocumentsContract.getDocumentId(_documentFileHelper.getDocumentFileUri(uri))
            }
        } catch (ex: Exception) {
            _log.error(ex.message, ex)
        }
        return name
    }

    private fun isUriNotEmpty(uri: Uri?): Boolean {
        uri?.let { file_uri ->
            val uriStr = file_uri.toString()
            // For example, a content URI that has an authority but no path returns false.
            if (uriStr.isBlank() || file_uri.authority.isNullOrBlank()|| file_uri.path.isNullOrBlank()) return false
        } ?: run {
            return false
        }

        return true
    }
}
