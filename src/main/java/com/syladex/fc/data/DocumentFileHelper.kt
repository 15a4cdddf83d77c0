/*
 * Turns content URIs into DocumentFile objects and creates files without reusing a name that is
 * already taken. getDocumentFileUri normalises document and tree URIs into a document URI.
 * getDocumentPath wraps that URI as a tree and getDocumentFile wraps it as a single document.
 * Failures are logged and come back as null rather than as exceptions.
 */
package com.syladex.fc.data

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import androidx.documentfile.provider.DocumentFile
import com.syladex.fc.main.GlobalContextProvider
import app.util2.Logger
object DocumentFileHelper {
    private fun generateFileName(fileName: String, fileExtension: String?): String {
        return fileExtension?.let { "$fileName.$it" } ?: fileName
    }

    /**
     * "notes", "txt", 2 gives "notes (2).txt". With no extension it gives "notes (2)".
     */
    private fun generateFileName(fileName: String, fileExtension: String?, versionNumber: Int): String {
        return fileExtension?.let { "$fileName (${versionNumber}).$it" } ?: "$fileName (${versionNumber})"
    }

    /**
     * Tries the plain name first, then "name (1)" through "name (9)". After the ninth try the loop
     * stops even if that name exists, and createFile gets it anyway. Returns null if the provider
     * cannot create the file.
     */
    fun checkAndCreateFile(path: DocumentFile, mimeType: String, fileName: String, fileExtension: String?): DocumentFile? {
        var newFileName = generateFileName(fileName, fileExtension)
        var existedFile = path.findFile(newFileName)
        var numberOfIteration = 1
        while( existedFile != null ){
            newFileName = generateFileName(fileName, fileExtension, numberOfIteration++)
            existedFile = path.findFile(newFileName)
            if( numberOfIteration >= 10 ) break
        }
        return path.createFile(mimeType, newFileName)
    }

    /**
     * False both when the URI cannot be resolved and when the document does not exist.
     */
    fun isFileExist (
        uri: Uri,
        context: Context = GlobalContextProvider.getInstance().context):
            Boolean = getDocumentFile(uri, context)?.exists() ?: false

    fun getDocumentPath(
        uri: Uri,
        context: Context = GlobalContextProvider.getInstance().context): DocumentFile? {
        var documentFile: DocumentFile? = null
        val uriToFile = getDocumentFileUri(uri)
        if (uriToFile != null) {
            try {
                documentFile = DocumentFile.fromTreeUri(context, uriToFile)
            } catch (e: Exception) {
                Logger.logError("cannot generate document path: ", e)
            }
        }
        return documentFile
    }

    fun getDocumentFile(
        uri: Uri,
        context: Context = GlobalContextProvider.getInstance().context): DocumentFile? {
        var documentFile: DocumentFile? = null
        val uriToFile = getDocumentFileUri(uri)
        if (uriToFile != null) {
            try {
                documentFile = DocumentFile.fromSingleUri(context, uriToFile)
            } catch (e: Exception) {
                Logger.logError("cannot generate document file: ", e)
            }
        }
        return documentFile
    }

    fun isDocumentUri(
        uri: Uri,
        context: Context = GlobalContextProvider.getInstance().context
    ): Boolean {
        return DocumentFile.isDocumentUri(context, uri)
    }

    /**
     * A document URI is returned unchanged, and a tree URI becomes the URI of the tree's root
     * document. Any other URI makes getTreeDocumentId throw, which is logged and gives null.
     */
    fun getDocumentFileUri(uri: Uri?): Uri? {
        if (DocumentFile.isDocumentUri(GlobalContextProvider.getInstance().context, uri)) {
            return uri
        }
        try {
            val docId = DocumentsContract.getTreeDocumentId(uri)
            return DocumentsContract.buildDocumentUriUsingTree(uri, docId)
        } catch (e: Exception) {
            Logger.logError(e.message, e)
            return null
        }
    }
}
