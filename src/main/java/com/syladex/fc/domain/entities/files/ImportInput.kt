/*
 * Describes where an import comes from, either a local file or a Google Drive sheet, and carries
 * it between Android components as a hand-written Parcelable. Each subclass supplies its own
 * CREATOR companion. Its createFromParcel must read fields in exactly the order writeToParcel
 * wrote them.
 */
package com.syladex.fc.domain.entities.files

import android.os.Parcel
import kotlinx.parcelize.parcelableCreator
import android.os.Parcelable
import com.syladex.fc.infrastructure.helpers.files.value_objects.FileInformation

sealed class ImportInput : Parcelable {
    /**
     * Holds the FileInformation from the helpers value_objects package, not the one in this
     * package.
     */
    data class LocalFile(val fileInformation: FileInformation, val wholeDbImport: Boolean) : ImportInput(){
        companion object CREATOR : Parcelable.Creator<LocalFile> {
            override fun createFromParcel(parcel: Parcel): LocalFile {
                return LocalFile(
                    fileInformation = parcelableCreator<FileInformation>().createFromParcel(parcel),
                    wholeDbImport = parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<LocalFile?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            fileInformation.writeToParcel(parcel, flags)
            // The Boolean travels as 1 or 0, and any nonzero int reads back as true.
            parcel.writeInt (if(wholeDbImport) 1 else 0)
        }
    }

    data class GoogleDrive(val googleSheetId: String, val fileName: String) : ImportInput(){
        companion object CREATOR : Parcelable.Creator<GoogleDrive> {
            override fun createFromParcel(parcel: Parcel): GoogleDrive {
                // Both strings are required; a null read from the parcel makes !! throw.
                return GoogleDrive(
                    googleSheetId = parcel.readString ()!!,
                    fileName= parcel.readString ()!!,

                )
            }

            override fun newArray(size: Int): Array<GoogleDrive?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString (googleSheetId)
            parcel.writeString (fileName)
        }
    }
}
