/*
 * Converts a Drive API File into a flat value for display, turning null fields into empty strings.
 */
package com.syladex.fc.domain.use_cases.google_drive.value_objects

import android.text.format.DateFormat
import com.google.api.services.drive.model.File
import java.util.Date

data class GoogleSheetInfo(
    val fileId: String,
    val fileName: String,
    val lastModifiedTime: String
) {
    constructor(file: File) : this(
        fileId = file.id ?: "",
        fileName = file.name ?: "",
        lastModifiedTime = file.modifiedTime?.let {
            // Android DateFormat renders the modification time in the device's default time zone.
            DateFormat.format("yyyy-MM-dd HH:mm:ss", Date(it.value)).toString()
        } ?: ""
    )
}
