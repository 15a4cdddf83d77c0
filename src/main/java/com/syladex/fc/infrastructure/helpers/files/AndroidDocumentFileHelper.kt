/*
 * Wraps Storage Access Framework uris in DocumentFile objects for a single document or a tree,
 * checks whether a file exists, and creates a file in a directory under a name not already taken.
 * getDocumentFileUri is the shared first step: getDocumentFile and getDocumentPath start from the
 * document uri it returns, and isFileExist goes through getDocumentFile. Failures are logged and
 * come back as null or false rather than being thrown.
 */
package com.syladex.fc.infrastructure.helpers.files

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import app.util2.Logger
import com.syladex.fc.domain.interfaces.DocumentFileHelper
import androidx.documentfile.provider.DocumentFile

class AndroidDocumentFileHelper internal constructor(context: Context, log: Logger) : DocumentFileHelper {
    private val _context: Context = context.applicationContext
    private val _log: Logger = log

    private fun generateFileName(fileName: String, extension: String?): String {
        return if (extension != null) "$fileName.$extension" else fileName
    }

    /**
     * Puts the version before the extension, e.g. "report", "csv", 2 gives "report (2).csv", and
     * with no extension "report (2)".
     */
    private fun generateFileName(fileName: String, extension: String?, versionNumber: Int): String {
        return if (extension != null) "$fileName ($versionNumber).$extension" else "$fileName ($versionNumber)"
    }

    override fun getDocumentFile(uri: Uri): DocumentFile? {
        var documentFile: DocumentFile? = null
        val documentUri = getDocumentFileUri(uri)
        if (documentUri != null) {
            try {
                documentFile = DocumentFile.fromSingleUri(_context, documentUri)
            } catch (ex: Exception) {
                _log.error("cannot generate document file: ", ex)
            }
        }
        return documentFile
    }

    override fun getDocumentFileUri(uri: Uri?): Uri? {
        // A document uri is returned unchanged; any other uri is treated as a tree and mapped to
        // the document uri of the tree's root, and a uri that is not a tree makes
        // getTreeDocumentId throw, which ends in null.
        if (DocumentsContract.isDocumentUri(_context, uri)) {
            return uri
        }
        try {
            return DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri))
        } catch (ex: Exception) {
            _log.error(ex.message, ex)
        }
        return null
    }

    override fun getDocumentPath(uri: Uri): DocumentFile? {
        var documentPath: DocumentFile? = null
        val documentUri = getDocumentFileUri(uri)
        if (documentUri != null) {
            try {
                // The tree id is read again from the document uri, so this succeeds only when that
                // uri still carries a tree; a plain single-document uri throws here and gives
                // null.
                documentPath = DocumentFile.fromTreeUri(_context, DocumentsContract.buildDocumentUriUsingTree(documentUri, DocumentsContract.getTreeDocumentId(documentUri)))
            } catch (ex: Exception) {
                _log.error("cannot generate document path: ", ex)
            }
        }
        return documentPath
    }

    override fun isDocumentUri(uri: Uri): Boolean {
        return DocumentsContract.isDocumentUri(_context, uri)
    }

    override fun isFileExist(uri: Uri): Boolean {
        var result = false
        val documentFile = getDocumentFile(uri)
        if (documentFile != null) {
            result = documentFile.exists()
        }
        return result
    }

    override fun checkAndCreateFile(path: DocumentFile, mimeType: String, fileName: String, extension: String?): DocumentFile? {
        var file: DocumentFile?
        var number = 1
        var nameWithExtension = generateFileName(fileName, extension)
        file = path.findFile(nameWithExtension)
        // Try numbered names while a file with the same name already exists
        while (file != null) {
            nameWithExtension = generateFileName(fileName, extension, number)
            file = path.findFile(nameWithExtension)
            if (++number < 10) continue
            break
        }
        return path.createFile(mimeType, nameWithExtension)
    }
}
