/*
 * Reports where the app keeps its files and automatic backups: the private cache and files
 * directories, fixed backup file names, and a user-chosen backup directory that the transfer
 * helper stores as a uri string. The chosen backup uri is usable only after it passes
 * isDocumentFilePathUri and resolves, through the document file helper, to a writable directory.
 * needToAskBackupPath also requires a matching persisted write grant from the uri resolver. Uri
 * checks catch their exceptions, log them and return null, false or an empty string.
 */
package com.syladex.fc.infrastructure.helpers.files

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import app.util2.Logger
import androidx.documentfile.provider.DocumentFile
import com.syladex.fc.domain.entities.files.FileInformation
import com.syladex.fc.domain.enums.files.FileType
import com.syladex.fc.domain.interfaces.DocumentFileHelper
import com.syladex.fc.domain.interfaces.PathHelper
import com.syladex.fc.domain.interfaces.UriResolver
import com.syladex.fc.infrastructure.helpers.files.enums.TransferMode
import java.io.File

class AndroidPathHelper internal constructor(context: Context, documentFileHelper: DocumentFileHelper, transferHelper: TransferHelper, uriResolver: UriResolver, log: Logger) : PathHelper {
    private val _context: Context = context.applicationContext
    private val _documentFileHelper: DocumentFileHelper = documentFileHelper
    private val _transferHelper: TransferHelper = transferHelper
    private val _uriResolver: UriResolver = uriResolver
    private val _log: Logger = log
    private val _defaultBackupFileName = "auto_backup." + FileType.LXB.fileExt
    private val _defaultBackupInfo = FileInformation("auto_backup", FileType.LXB)
    private val _defaultBackupFileNameBeforeSynchronization = "before_sync." + FileType.LXB.fileExt

    private fun isUriNotEmpty(uri: Uri?): Boolean {
        // A uri counts as non-empty only when its text, authority and path are all non-blank, so a
        // uri with no authority fails here.
        if (uri == null || uri.toString().isBlank()) {
            return false
        }
        val authority = uri.authority
        if (authority == null || authority.isBlank()) {
            return false
        }
        val path = uri.path
        return path != null && !path.isBlank()
    }

    override val cachePath: File get() {
        return _context.cacheDir
    }

    override val defaultAutoBackupFileName: String get() {
        return _defaultBackupFileName
    }

    override val defaultBackupFileNameBeforeSynchronization: String get() {
        return _defaultBackupFileNameBeforeSynchronization
    }

    override val defaultInfo: FileInformation get() {
        return _defaultBackupInfo
    }

    override fun getDocumentFileUriReadableName(uri: Uri): String {
        try {
            // Gives the document id of a document uri, or of the tree's root for a bare tree uri,
            // and an empty string for a non-tree uri or on any failure.
            if (isDocumentFilePathUri(uri)) {
                return DocumentsContract.getDocumentId(_documentFileHelper.getDocumentFileUri(uri))
            }
        } catch (ex: Exception) {
            _log.error(ex.message, ex)
        }
        return ""
    }

    /**
     * Returns the saved backup uri only if it is a tree uri whose root reports the directory MIME
     * type and passes the canWrite check. Any exception, including a failed !!, is logged and gives
     * null.
     */
    override val externalBackupPath: Uri? get() {
        return try {
            val externalBackupPathUri = Uri.parse(_transferHelper.getPath(TransferMode.BACKUP))
            if (isDocumentFilePathUri(externalBackupPathUri!!)) {
                val documentUri = _documentFileHelper.getDocumentFileUri(externalBackupPathUri)!!
                // The root document of the tree is rebuilt so that the directory and write checks
                // apply to the chosen folder itself.
                val treeDocumentUri = DocumentsContract.buildDocumentUriUsingTree(documentUri, DocumentsContract.getTreeDocumentId(documentUri))
                val treeDocument = DocumentFile.fromSingleUri(_context, treeDocumentUri)!!
                val isDirectory = treeDocument.isDirectory
                val hasRights = treeDocument.canWrite()
                if (isDirectory && hasRights) {
                    return externalBackupPathUri
                }
            }
            null
        } catch (ex: Exception) {
            _log.error(ex.message, ex)
            null
        }
    }

    override val internalPath: File get() {
        return _context.filesDir
    }

    /**
     * Unlike externalBackupPath, this returns the parsed saved value with no directory, write or
     * permission checks.
     */
    override val savedExternalBackupPath: Uri? get() {
        return try {
            Uri.parse(_transferHelper.getPath(TransferMode.BACKUP))
        } catch (ex: Exception) {
            _log.error(ex.message, ex)
            null
        }
    }

    override fun isDocumentFilePathUri(uri: Uri): Boolean {
        return try {
            if (!isUriNotEmpty(uri)) return false

            // Throws if the uri is not a tree uri
            DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri))
            true
        } catch (ex: Exception) {
            // Non-tree uris also land here, so every ordinary document or file uri that is checked
            // gets logged as an error before false is returned.
            _log.error(ex.message, ex)
            false
        }
    }

    override fun isFileExist(uri: Uri): Boolean {
        var result = false
        try {
            // Existence is judged by whether the provider opens the uri for reading; the
            // descriptor is closed at once, and any failure, including a missing file, gives
            // false.
            val descriptor = _context.contentResolver.openFileDescriptor(uri, "r")
            if (descriptor != null) {
                result = true
                descriptor.close()
            }
        } catch (ex: Exception) {
            _log.error("FileDescriptorHelper::isFileExist", ex)
        }
        return result
    }

    override fun needToAskBackupPath(): Boolean {
        val autoBackupDirPath = externalBackupPath
        // Asking is needed when there is no usable backup directory, or when no persisted write
        // grant has the same path as that directory.
        return autoBackupDirPath == null || !_uriResolver.hasUriPersistedWritePermission(autoBackupDirPath)
    }

}
