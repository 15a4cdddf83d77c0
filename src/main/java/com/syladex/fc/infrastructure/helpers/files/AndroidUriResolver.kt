/*
 * Reads facts about content uris from the content resolver and manages the app's persisted uri
 * grants. getFileInformation collects MIME type, display name, extension, virtual-file flag and
 * storage provider through separate resolver calls, then combines them into one value object. It
 * picks the file type from the MIME type when that matches, otherwise from the extension. The
 * permission methods work on the list of persisted write grants: a uri counts as permitted when
 * any grant has the same path, and taking a new grant can first release the others.
 */
package com.syladex.fc.infrastructure.helpers.files

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import app.util2.isNotEmptyString
import com.syladex.fc.domain.enums.files.FileType
import com.syladex.fc.domain.interfaces.UriResolver
import com.syladex.fc.infrastructure.helpers.files.enums.CloudProvider
import com.syladex.fc.infrastructure.helpers.files.value_objects.FileInformation
import com.syladex.fc.infrastructure.helpers.files.value_objects.PathInformation

class AndroidUriResolver internal constructor(context: Context) : UriResolver {
    private val _applicationContext: Context = context.applicationContext

    private fun detectFileProvider(uri: Uri): CloudProvider {
        // A missing authority gives OTHER. Matching ignores case; the three cloud providers match
        // by prefix, e.g. "COM.DROPBOX.X" gives DROPBOX, while LOCAL needs one of three exact
        // authorities.
        val authority = uri.authority
            ?: return CloudProvider.OTHER

        val authorityLowered = authority.lowercase()

        return when {
            authorityLowered.startsWith("com.google.android.apps.docs") -> CloudProvider.GOOGLE_DRIVE
            authorityLowered.startsWith("com.dropbox") -> CloudProvider.DROPBOX
            authorityLowered.startsWith("com.microsoft") -> CloudProvider.ONEDRIVE
            authorityLowered == "com.android.externalstorage.documents" ||
            authorityLowered == "com.android.providers.downloads.documents" ||
            authorityLowered == "com.android.providers.media.documents" -> CloudProvider.LOCAL
            else -> CloudProvider.OTHER
        }
    }

    private fun contentResolver(): ContentResolver {
        return _applicationContext.contentResolver
    }

    private fun getFileName(uri: Uri): String? {
        val fileName: String? =
            if (uri.scheme == "content") {
                // Only content uris are queried; use closes the cursor, and a missing row or a
                // missing display name column gives null.
                contentResolver()
                    .query(uri, null, null, null, null)
                    ?.use {
                        if (it.moveToFirst()) {
                            try {
                                with(it) {
                                    getString(getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
                                }
                            } catch (ex: Exception) {
                                // The display name column may be missing
                                null
                            }
                        } else null
                    }
            } else null
        // Falls back to the text after the last slash, e.g. path "/docs/a.csv" gives "a.csv"; a
        // path ending in a slash gives an empty name, and a path with no slash is returned whole.
        return fileName ?: uri.path?.let { path ->
            // Fallback: try to get name from whatever is last part of path after the '/'
            val indexOfLastSlash = path.indexOfLast { it == '/' }
            if (indexOfLastSlash != -1) {
                path.substring(indexOfLastSlash + 1)
            } else {
                path
            }
        }
    }

    private fun getFileExtensionViaMimeType(uri: Uri): String? {
        val fileMime = getFileMimeType(uri)
        val mime = MimeTypeMap.getSingleton()
        return mime.getExtensionFromMimeType(fileMime)
    }

    private fun getFileExtension(uri: Uri): String? {
        // Calls getFileName again, so inside getFileInformation the resolver is queried a second
        // time for the same name.
        val fileName = getFileName(uri)
        if (fileName.isNotEmptyString()) {
            val lastIndexOfDot = fileName?.lastIndexOf(".") ?: -1
            if (lastIndexOfDot != -1) {
                // Takes the text after the last dot, e.g. "data.tar.gz" gives "gz"; a name ending
                // in a dot gives an empty string and does not fall back to the MIME type.
                return fileName?.substring(lastIndexOfDot + 1, fileName?.length ?: 0)
            }
        }

        // if file name is without extension, we detect it via mime type of file.
        val result = getFileExtensionViaMimeType(uri)
        if (result.isNotEmptyString()) {
            return result
        }
        return null
    }

    private fun getFileMimeType(uri: Uri): String? {
        return contentResolver()
            .getType(uri)
    }

    private fun isGoogleDrive(uri: Uri): Boolean {
        // An exact authority match, narrower than the prefix check in detectFileProvider.
        return "com.google.android.apps.docs.storage" == uri.authority
    }

    private fun isVirtualFile(uri: Uri): Boolean {
        // Virtual documents exist only from API 24, so earlier versions and non-document uris
        // report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!DocumentsContract.isDocumentUri(_applicationContext, uri)) {
                return false
            }
            val cursor = _applicationContext.contentResolver.query(
                uri,
                arrayOf(DocumentsContract.Document.COLUMN_FLAGS),
                null,
                null,
                null
            )
            // Flags stay 0 when the query gives no cursor or no row, which reads as not virtual.
            var flags = 0
            try {
                if (cursor?.moveToFirst() == true) {
                    flags = cursor.getInt(0)
                }
            } finally {
                cursor?.close()
            }
            // The infix and binds tighter than !=, so this tests the masked flag bits.
            return flags and DocumentsContract.Document.FLAG_VIRTUAL_DOCUMENT != 0
        } else {
            return false
        }
    }

    override fun getFileInformation(uri: Uri): FileInformation {
        val fileMime = getFileMimeType(uri)
        val fileName = getFileName(uri).orEmpty()
        val fileExtension = getFileExtension(uri).orEmpty()
        val isVirtualFile = isVirtualFile(uri)
        val fileDetectedProvider = detectFileProvider(uri)

        // The spreadsheet type is chosen only on an exact MIME match; every other file is typed by
        // its extension, which is empty when none was found.
        val defaultFileType = FileType.GOOGLE_SPREAD_SHEET
        val resultFileType =
            if (fileMime == defaultFileType.mimeType) defaultFileType else FileType.getByExt(
                fileExtension
            )
        return FileInformation(uri, fileName, resultFileType, isVirtualFile, fileDetectedProvider)
    }

    override fun getPathInformation(uri: Uri): PathInformation {
        return PathInformation(uri, isGoogleDrive(uri))
    }

    /**
     * Only grants that include write access are listed; read-only grants are left out.
     */
    override val persistedWritePermissionsUris: List<Uri> get() {
        return contentResolver()
            .persistedUriPermissions
            .filter { it.isWritePermission }
            .map { it.uri }
    }

    override fun hasUriPersistedWritePermission(uri: Uri): Boolean {
        val allUris = persistedWritePermissionsUris
        // Grants are compared by path only, so a grant from another authority with the same path
        // also counts.
        val uriIsPermitted = allUris.firstOrNull { it.path == uri.path }
        return uriIsPermitted != null
    }

    override fun makeUriPersistedWithWritePermission(uri: Uri, releaseOthers: Boolean) {
        // Every write grant with a different path is released first, so afterwards only grants
        // sharing this path remain besides the new one. The resolver throws if the uri did not
        // come with a persistable grant.
        if (releaseOthers) {
            val allUris = persistedWritePermissionsUris
            allUris.forEach { permittedUri ->
                if (permittedUri.path != uri.path) {
                    releaseUriPersistedWithWritePermission(permittedUri)
                }
            }
        }

        // Take persistable URI permission for the content URI.
        contentResolver()
            .takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
    }

    /**
     * Read and write are released together, so read access held through the same grant is lost as
     * well.
     */
    override fun releaseUriPersistedWithWritePermission(uri: Uri) {
        // Release persistable URI permission for the content URI.
        contentResolver()
            .releasePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
    }
}
