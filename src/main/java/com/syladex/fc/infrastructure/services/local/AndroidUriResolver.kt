/*
 * Reads the display name, MIME type, extension and virtual-document status of URIs through the
 * ContentResolver, and manages the app's persisted URI permissions. getFileInformation combines
 * getFileName, getFileExtension, isVirtualFile and isGoogleDrive into a FileInformation. The
 * permission methods work on the persisted grants that include write access, and they match URIs
 * by path alone.
 */
package com.syladex.fc.infrastructure.services.local

import U2.Utils

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap

import com.syladex.fc.data.FileInformation
import com.syladex.fc.data.PathInformation
import com.syladex.fc.data.path.FileType
import com.syladex.fc.domain.interfaces.UriResolver

internal class AndroidUriResolver(context: Context) : UriResolver {
    private val _applicationContext : Context = context.applicationContext

    private val contentResolver: ContentResolver
        get() {
            return _applicationContext.contentResolver
        }

    private fun getFileName(uri: Uri): String? {
        var result: String? = null
        // Content URIs are queried for OpenableColumns.DISPLAY_NAME in the first row. A missing
        // column or a failed read leaves result null.
        if (uri.scheme == "content") {
            val cursor = contentResolver.query(uri, null, null, null, null)
            cursor?.use {
                if (it.moveToFirst()) {
                    result = try {
                        it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
                    } catch (ex: Exception) {
                        null
                    }
                }
            }
        }

        // Falls back to the part after the last slash, so a path of /docs/words.csv gives
        // words.csv. A path with no slash is returned whole, and no path gives null.
        if (result == null) {
            result = uri.path
            val cut = uri.path?.lastIndexOf('/') ?: -1
            if (cut != -1) {
                result = uri.path?.substring(cut + 1)
            }
        }

        return result
    }

    private fun getFileExtensionViaMimeType(uri: Uri): String? {
        val mimeType = getFileMimeType(uri)
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
    }

    private fun getFileMimeType(uri: Uri): String? {
        return _applicationContext.contentResolver.getType(uri)
    }

    private fun getFileExtension(uri: Uri): String? {
        val fileName = getFileName(uri)
        if (Utils.hasText(fileName)) {
            // Takes the text after the last dot, so archive.tar.gz gives gz. A name with no dot
            // falls through to the MIME lookup.
            val lastQualifiedDotAt = fileName?.lastIndexOf(".") ?: -1
            if (lastQualifiedDotAt != -1) {
                return fileName?.substring(lastQualifiedDotAt + 1, fileName.length)
            }
        }
        val ext = getFileExtensionViaMimeType(uri)
        // Null when neither the name nor the MIME type yields an extension.
        return if (Utils.hasText(ext)) ext else null
    }

    private fun isGoogleDrive(uri: Uri): Boolean {
        return "com.google.android.apps.docs.storage" == uri.authority
    }

    private fun isVirtualFile(uri: Uri): Boolean {
        // Below Android N (API 24), and for URIs that are not document URIs, the result is false
        // without any query.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            false
        } else if (!DocumentsContract.isDocumentUri(_applicationContext, uri)) {
            false
        } else {
            var cursor: Cursor?
            var flags = 0
            cursor = _applicationContext.contentResolver?.query(uri, arrayOf(DocumentsContract.Document.COLUMN_FLAGS), null, null, null)

            try {
                if (cursor?.moveToFirst() == true) {
                    flags = cursor.getInt(0)
                }
            }
            finally {
                cursor?.close()
            }

            // With no row, flags stays at 0, so the document counts as not virtual.
            flags and DocumentsContract.Document.FLAG_VIRTUAL_DOCUMENT != 0
        }
    }

    override fun getFileInformation(uri: Uri): FileInformation {
        val mime = getFileMimeType(uri)
        var fileName = getFileName(uri)
        // A missing name or extension is replaced by Utils.unknownName().
        if (fileName == null) fileName = Utils.unknownName()
        var fileExt = getFileExtension(uri)
        if (fileExt == null) fileExt = Utils.unknownName()

        val isVirtual = isVirtualFile(uri)
        val isGoogleDriveFile = isGoogleDrive(uri)

        // Only the Google spreadsheet MIME type sets the type directly. Every other case,
        // including the XLS, XLSX and CSV checks below, takes the type from the extension.
        if (mime ==  FileType.GOOGLE_SPREAD_SHEET.mimeType)
            return FileInformation(uri, fileName, FileType.GOOGLE_SPREAD_SHEET, isVirtual, isGoogleDriveFile)

        if (mime == FileType.XLS.mimeType || mime == FileType.XLSX.mimeType)
            return FileInformation(uri, fileName, FileType.getByExt(fileExt), isVirtual, isGoogleDriveFile)

        if (mime == FileType.CSV.mimeType)
            return FileInformation(uri, fileName, FileType.getByExt(fileExt), isVirtual, isGoogleDriveFile)

        return FileInformation(uri, fileName, FileType.getByExt(fileExt), isVirtual, isGoogleDriveFile)
    }

    override fun getPathInformation(uri: Uri): PathInformation {
        return PathInformation(uri, isGoogleDrive(uri))
    }

    override fun getPersistedWritePermissionsUris(): List<Uri> {
        return contentResolver.persistedUriPermissions.filter { it.isWritePermission }.map { it.uri }
    }

    override fun hasUriPersistedWritePermission(uri: Uri): Boolean {
        // Compares paths only, so grants from different authorities that share a path also match.
        return getPersistedWritePermissionsUris().any { it.path == uri.path }
    }

    override fun makeUriPersistedWithWritePermission(uri: Uri, releaseOthers: Boolean)   {
        if (releaseOthers) {
            // Releases every write grant whose path differs from this URI. Only grants with an
            // equal path remain, plus the one taken next.
            getPersistedWritePermissionsUris().filter { it.path != uri.path }.forEach { releaseUriPersistedWithWritePermission(it) }
        }
        val takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        // The platform throws SecurityException when the URI has no persistable grant to take.
        contentResolver.takePersistableUriPermission(uri, takeFlags)
    }

    override fun releaseUriPersistedWithWritePermission(uri: Uri) {
        val takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        // Releases read and write together, matching the flags used when the permission was taken.
        contentResolver.releasePersistableUriPermission(uri, takeFlags)
    }
}
