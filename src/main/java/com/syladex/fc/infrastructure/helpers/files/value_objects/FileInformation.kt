/*
 * Parcelable description of a chosen file, with helpers that split its name at the first dot and
 * tell local from remote storage.
 */
package com.syladex.fc.infrastructure.helpers.files.value_objects

import android.net.Uri
import android.os.Parcelable
import app.util2.isNotEmptyString
import com.syladex.fc.domain.enums.files.FileType
import com.syladex.fc.infrastructure.helpers.files.enums.CloudProvider
import kotlinx.parcelize.Parcelize

@Parcelize
data class FileInformation(
        val uri: Uri,
        val fileName: String,
        val fileType: FileType,
        val isVirtualFile: Boolean,
        val fileProvider: CloudProvider,
        val deleteAfterImport: Boolean = false
) : Parcelable {

    fun getFileNameExtension(): String {
        return if (fileName.isNotEmptyString()) {
            val indexOfDot = fileName.indexOf(".")
            // Text after the first dot, so "a.tar.gz" gives "tar.gz"; empty when there is no dot
            // or the dot is last, as in "a.".
            if (indexOfDot != -1 && indexOfDot < fileName.length - 1)
                fileName.substring(indexOfDot + 1)
            else ""
        } else ""
    }

    fun getFileNameMainPart(): String {
        return if (fileName.isNotEmptyString()) {
            val indexOfDot = fileName.indexOf(".")
            // Names with a dot are cut at the first dot, e.g. "a.b" gives "a"; only dotless names
            // over 100 characters are truncated to 100.
            when {
                indexOfDot != -1 -> {
                    fileName.substring(0, indexOfDot)
                }
                fileName.length > 100 -> {
                    fileName.substring(0, 100)
                }
                else -> {
                    fileName
                }
            }
        } else ""
    }

    fun isRemoteFile(): Boolean {
        return fileProvider != CloudProvider.LOCAL
    }
}
