package com.syladex.fc.data.gdrive

import U2.DateHelper

import com.google.api.services.drive.model.File

/**
 * A lightweight representation of a Google Sheet.
 *
 * @param fileId The unique ID of the spreadsheet.
 * @param fileName The name of the spreadsheet.
 * @param lastModifiedTime The last modification time in a reader-friendly format.
 */
data class GoogleSheetInfo(
    val fileId: String,
    val fileName: String,
    val lastModifiedTime: String
) {
    /**
     * Secondary constructor to easily map from the Google Drive API's File object.
     */
    constructor(file: File) : this(
        fileId = file.id ?: "",
        fileName = file.name ?: "",
        lastModifiedTime = file.getModifiedTime()?.let { DateHelper.format(DateHelper.toDate(it.value)) } ?: ""
    )
}
