/*
 * Turns a Uri into a FileInformation or PathInformation record for the calling activity.
 * getFileInformation gathers the MIME type, a display name, an extension, a virtual-document flag
 * and a Drive-authority check. These facts come from separate provider queries, and each call
 * makes them again. The MIME type then chooses the FileType. A missing name or extension becomes
 * Helper.emptyString.
 */
package com.syladex.fc.data

import com.syladex.fc.helpers.Helper

import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap

import com.syladex.fc.data.path.FileType
import com.syladex.fc.main.ISupportLanguageOperationActivity
import com.syladex.fc.main.application.MainApplication

class UriResolver(private val _parent: ISupportLanguageOperationActivity) {

    /**
     * Prefers the text after the last dot of the display name, so "report.v2.xlsx" gives "xlsx". A
     * name with no dot falls through to the MIME-type mapping. The result is null when neither way
     * yields a non-empty value.
     */
    private fun getFileExtension(uri: Uri): String? {
        val fileName = getFileName(uri)
        if (Helper.isNotNullOrEmpty(fileName)) {
            // 2. Method - Extract extension from file name
            val index = fileName?.lastIndexOf(".") ?: -1
            if (index != -1) {
                return fileName?.substring(index + 1)
            }
        }

        // 3. Method - Get extension from mime type
        val fileExtension: String? = getFileExtensionViaMimeType(uri)
        if (Helper.isNotNullOrEmpty(fileExtension)) {
            return fileExtension
        }
        // 4. If failed to get extension
        return null
    }

    private fun getFileExtensionViaMimeType(uri: Uri): String? {
        val mimeType = getFileMimeType(uri)
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
    }

    private fun getFileMimeType(uri: Uri): String? {
        return _parent.activity.contentResolver.getType(uri)
    }

    private fun getFileName(uri: Uri): String? {
        var result: String? = null
        // Only content Uris have a provider that can be asked for DISPLAY_NAME. Other schemes go
        // straight to the path fallback.
        if (uri.scheme == "content") {
            val cursor =
                MainApplication.context.contentResolver.query(uri, null, null, null, null)
            cursor?.use {
                if (it.moveToFirst()) {
                    result = it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            }
        }
        // When no name was found, keeps the part of uri.path after the last slash, so
        // "/storage/docs/a.xls" gives "a.xls". A path with no slash is returned whole, and a null
        // path gives null.
        if (result == null) {
            result = uri.path
            val cut = result?.lastIndexOf('/') ?: -1

            return if (cut != -1) {
                result?.substring(cut + 1)
            } else {
                result
            }
        }
        return result
    }

    private fun isGoogleDrive(uri: Uri): Boolean {
        return "com.google.android.apps.docs.storage" == uri.authority
    }

    private fun isVirtualFile(uri: Uri): Boolean {
        // Virtual documents exist only from Android N (API 24), so older devices always report
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!DocumentsContract.isDocumentUri(_parent.activity, uri)) {
                return false
            }
            var cursor: Cursor? = null
            val flags: Int
            try {
                cursor = _parent.activity.contentResolver.query(
                    uri,
                    arrayOf(DocumentsContract.Document.COLUMN_FLAGS),
                    null, null, null
                )
                // A null cursor or an empty result counts as flags 0, which means not virtual.
                flags = if (cursor != null && cursor.moveToFirst()) {
                    cursor.getInt(0)
                } else {
                    0
                }
            } finally {
                cursor?.close()
            }
            return (flags and DocumentsContract.Document.FLAG_VIRTUAL_DOCUMENT) != 0
        } else {
            return false
        }
    }

    fun getFileInformation(uri: Uri): FileInformation {
        val mimeType = getFileMimeType(uri)
        val name = getFileName(uri) ?: Helper.emptyString
        val extension = getFileExtension(uri) ?: Helper.emptyString
        val isVirtual = isVirtualFile(uri)
        val isGoogleDrive = isGoogleDrive(uri)

        // Only the spreadsheet MIME type fixes the FileType directly. Both the XLS/XLSX branch and
        // the else branch look the type up by extension.
        return when {
            mimeType == FileType.GOOGLE_SPREAD_SHEET.mimeType -> return FileInformation(
                uri,
                name,
                FileType.GOOGLE_SPREAD_SHEET,
                isVirtual,
                isGoogleDrive
            )
            (mimeType == FileType.XLS.mimeType || mimeType == FileType.XLSX.mimeType) -> return FileInformation(
                uri,
                name,
                FileType.getByExt(extension),
                isVirtual,
                isGoogleDrive
            )
            else -> FileInformation(uri, name, FileType.getByExt(extension), isVirtual, isGoogleDrive)
        }
    }

    fun getPathInformation(uri: Uri): PathInformation {
        return PathInformation(uri, isGoogleDrive(uri))
    }

}
