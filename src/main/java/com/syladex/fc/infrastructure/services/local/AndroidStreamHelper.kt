/*
 * Opens input and output streams through the ContentResolver and turns a URI into a local File.
 * Virtual documents are read through a typed asset descriptor for the first stream type the
 * provider offers. uriToFile copies content URIs into a temporary file in the cache directory,
 * using getFileExtension for the suffix, while file URIs are used in place. IOExceptions from the
 * stream methods are logged and returned as null.
 */
package com.syladex.fc.infrastructure.services.local

import app.util2.Logger
import a0.DocumentFile

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap

import com.syladex.fc.data.FileInformation
import com.syladex.fc.domain.interfaces.StreamHelper
import com.syladex.fc.infrastructure.utils.ResolvedFile

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

internal class AndroidStreamHelper (context: Context, private val _log: Logger) : StreamHelper {
    private val _applicationContext: Context = context.applicationContext
    private val _contentResolver: ContentResolver = _applicationContext.contentResolver

    override fun getInputStream(documentFile: DocumentFile): InputStream? {
        // Only IOException is caught here; any other exception reaches the caller.
        return try {
            _contentResolver.openInputStream(documentFile.uri)
        } catch (ex: IOException) {
            _log.error(ex.message, ex)
            null
        }
    }

    override fun getInputStream(fileInformation: FileInformation): InputStream? {
        var inputStream: InputStream? = null
        try {
            inputStream = if (!fileInformation.isVirtualFile) {
                _contentResolver.openInputStream(fileInformation.uri)
            }
            else {
                val fileMimeType = fileInformation.fileType.mimeType
                val mimeTypes = _contentResolver.getStreamTypes(fileInformation.uri, "*/*")
                // The first type the provider offers is used. If it offers none, or the descriptor
                // is null, the result is null.
                if (mimeTypes?.isNotEmpty() == true) {
                    val descriptor = _contentResolver.openTypedAssetFileDescriptor(fileInformation.uri, mimeTypes[0], null)
                    descriptor?.createInputStream()
                }
                else {
                    null
                }
            }

        }
        catch (ex: IOException) {
            _log.error(ex.message, ex)
        }
        return inputStream
    }

    override fun getOutputStream(file: DocumentFile): OutputStream? {
        return try {
            _contentResolver.openOutputStream(file.uri)
        } catch (ex: IOException) {
            _log.error(ex.message, ex)
            null
        }
    }

    override fun uriToFile(uri: Uri): ResolvedFile? {
        when (uri.scheme) {
            ContentResolver.SCHEME_CONTENT -> {
                try {
                    val inputStream = _contentResolver.openInputStream(uri) ?: return null
                    // use closes the input stream even though the method returns from inside the
                    // block. The output stream is closed by its own use before the ResolvedFile is
                    // built.
                    inputStream.use {
                        val ext = getFileExtension(uri)
                        val tempFile = File.createTempFile("temp_file", ".${ext}", _applicationContext.cacheDir)

                        FileOutputStream(tempFile).use { outputStream ->
                            inputStream.copyTo(outputStream)
                        }

                        // true marks the copy made here. The file-scheme branch passes false for a
                        // file that is used in place.
                        return ResolvedFile(tempFile, true)
                    }
                } catch (e: Exception) {
                    _log.error(e.message, e)
                    return null
                }
            }
            ContentResolver.SCHEME_FILE -> {
                // The path is wrapped without copying. A file URI with no path throws at the !!.
                val tempFile = File(uri.path!!)
                return ResolvedFile(tempFile, false)
            }
            else -> return null
        }
    }

    override fun getFileExtension(uri: Uri): String {
        val mimeType = _contentResolver.getType(uri)
        // For example, image/png maps to png. A missing or unmappable type gives tmp.
        return mimeType?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) } ?: "tmp"
    }
}
