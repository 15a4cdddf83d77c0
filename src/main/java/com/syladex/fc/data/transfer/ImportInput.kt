/*
 * Describes an import source: a local file with a whole-database flag, or a Google Drive sheet
 * given by id and name.
 */
package com.syladex.fc.data.transfer

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

import com.syladex.fc.data.FileInformation

sealed class ImportInput : Parcelable {
    @Parcelize
    data class LocalFile(val fileInformation: FileInformation, val wholeDbImport: Boolean) : ImportInput()

    @Parcelize
    data class GoogleDrive(val googleSheetId: String, val fileName: String) : ImportInput()
}
