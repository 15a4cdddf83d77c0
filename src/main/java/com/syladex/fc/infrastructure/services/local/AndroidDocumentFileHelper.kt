/*
 * Resolves URIs into document URIs and DocumentFile objects, and creates files in a folder without
 * reusing a name that is already taken. getDocumentPath and getDocumentFile both first normalize
 * the URI through getDocumentFileUri, then build a DocumentFile with fromPath or fromUri. Failures
 * are logged and return null instead of throwing. checkAndCreateFile uses findFile lookups and the
 * two generateFileName overloads to pick a name before it calls createFile.
 */
package com.syladex.fc.infrastructure.services.local

import app.util2.Logger
import a0.DocumentFile

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract

import com.syladex.fc.domain.interfaces.DocumentFileHelper

internal class AndroidDocumentFileHelper(context: Context, private val _log: Logger) : DocumentFileHelper {
    /**
     * Holds the application context, so this helper does not keep a reference to whichever context
     * was passed in.
     */
    private val _context: Context = context.applicationContext

    override fun getDocumentPath(uri: Uri): DocumentFile? {
        var documentPath: DocumentFile? = null
        // If the URI cannot be normalized, nothing is built and the method returns null.
        getDocumentFileUri(uri)?.let { fileUri ->
            try {
                documentPath = DocumentFile.fromPath(_context, fileUri)
            } catch (ex: Exception) {
                _log.error("cannot generate document path: ", ex)
            }
        }
        return documentPath
    }

    override fun getDocumentFile(uri: Uri): DocumentFile? {
        var documentFile: DocumentFile? = null
        getDocumentFileUri(uri)?.let { fileUri ->
            try {
                documentFile = DocumentFile.fromUri(_context, fileUri)
            } catch (ex: Exception) {
                _log.error("cannot generate document file: ", ex)
            }
        }
        return documentFile
    }

    override fun getDocumentFileUri(uri: Uri): Uri? {
        // A URI that the library already accepts as a document URI is returned unchanged.
        // Otherwise it is treated as a tree URI and turned into the URI of the tree's root
        // document. For a URI that is not a tree URI, getTreeDocumentId throws, and that is logged
        // and gives null.
        return if (DocumentFile.isDocumentUri(_context, uri)) {
            uri
        } else {
            try {
                DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri))
            } catch (ex: Exception) {
                _log.error(ex.message, ex)
                null
            }
        }
    }

    override fun isDocumentUri(uri: Uri): Boolean {
        return DocumentFile.isDocumentUri(_context, uri)
    }

    override fun checkAndCreateFile(path: DocumentFile, mimeType: String, fileName: String, extension: String?): DocumentFile? {
        // Numbered names are always built from the bare name. For example, words with the
        // extension txt tries words.txt, then words (1).txt, then words (2).txt.
        val foundFileName = fileName
        var file: DocumentFile?
        var count = 1
        var newFileName = generateFileName(fileName, extension)
        // Try numbered variants of the name until a free one is found, at most up to " (9)"
        do {
            file = path.findFile(newFileName)
            if (file != null) {
                newFileName = generateFileName(foundFileName, extension, count)
                count++
            }
        } while (file != null && count < 10)
        return path.createFile(mimeType, newFileName)
    }

    override fun isFileExist(uri: Uri): Boolean {
        return getDocumentFile(uri)?.exists() ?: false
    }

    private fun generateFileName(fileName: String, extension: String?): String {
        var extention = ""
        if (extension != null) {
            extention = ".$extension"
        }
        return fileName + extention
    }

    /**
     * A null extension adds no dot, so notes with version 3 gives notes (3).
     */
    private fun generateFileName(fileName: String, extension: String?, versionNumber: Int): String {
        var extention = ""
        if (extension != null) {
            extention = ".$extension"
        }
        return fileName + " (" + versionNumber + ")" + extention
    }

}
