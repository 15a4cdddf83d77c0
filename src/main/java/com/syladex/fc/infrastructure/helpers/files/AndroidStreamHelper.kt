/*
 * Opens streams on content uris and turns a uri into a java.io.File, copying content uris into a
 * temporary file in the cache directory. Extensions come from the provider's MIME type. Virtual
 * files have no direct byte stream, so they are read through a typed asset descriptor instead. The
 * stream methods catch only IOException; other exceptions reach the caller.
 */
package com.syladex.fc.infrastructure.helpers.files

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import app.util2.Logger
import com.syladex.fc.domain.interfaces.StreamHelper
import com.syladex.fc.infrastructure.helpers.files.value_objects.FileInformation
import com.syladex.fc.infrastructure.utils.ResolvedFile
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class AndroidStreamHelper internal constructor(context: Context, log: Logger) : StreamHelper {
    private val _applicationContext: Context = context.applicationContext
    private val _contentResolver: ContentResolver = _applicationContext.contentResolver
    private val _log: Logger = log

    override fun getFileExtension(uri: Uri): String {
        // Example: a provider type of "application/pdf" gives "pdf", while an unknown type or one
        // with no mapped extension gives "tmp".
        var fileType = _contentResolver.getType(uri)
        var result: String
        if (fileType != null) {
            result = MimeTypeMap.getSingleton().getExtensionFromMimeType(fileType)
                ?: "tmp"
        } else result = "tmp"
        return result
    }

    override fun getInputStream(documentFile: DocumentFile): InputStream? {
        return try {
            _contentResolver.openInputStream(documentFile.uri)
        } catch (ex: IOException) {
            _log.error(ex.message, ex)
            null
        }
    }

    override fun getInputStream(fileInformation: FileInformation): InputStream? {
        return try {
            if (fileInformation.isVirtualFile) {
                val mimes = _contentResolver.getStreamTypes(fileInformation.uri, "*/*")
                if (mimes == null || mimes.size == 0) {
                    return null
                }
                val fd = _contentResolver.openTypedAssetFileDescriptor(fileInformation.uri, mimes[0], null)
                return fd?.createInputStream()
            }
            _contentResolver.openInputStream(fileInformation.uri)
        } catch (ex: IOException) {
            _log.error(ex.message, ex)
            null
        }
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
            "content" -> try {
                // A null stream from the resolver returns null before any temporary file is
                // created.
                val inputStream = _contentResolver.openInputStream(uri)
                    ?: return null
                inputStream.use {
                    // createTempFile adds a random middle part and the extension comes from the
                    // MIME type, e.g. temp_file123.pdf; this copy is wrapped with true, while a
                    // file uri is wrapped with false.
                    val tempFile = File.createTempFile("temp_file", "." + getFileExtension(uri), _applicationContext.cacheDir)
                    FileOutputStream(tempFile).use { outputStream -> inputStream.copyTo(outputStream) }
                    return ResolvedFile(tempFile, true)
                }
            } catch (ex: Exception) {
                // Any failure while copying is logged and falls through to the final return null.
                _log.error(ex.message, ex)
            }
            "file" -> {
                val file = File(uri.path!!)
                return ResolvedFile(file, false)
            }
            else -> {}
        }
        return null
    }
}
