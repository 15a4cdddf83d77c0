/*
 * Holds a file's Uri, name, FileType and virtual and Google Drive flags as a Parcelable. The two
 * getters split the name at its first dot.
 */
package com.syladex.fc.data

import U2.b_2
import android.net.Uri
import android.os.Parcelable
import com.syladex.fc.data.path.FileType
import kotlinx.parcelize.Parcelize

@Parcelize
data class FileInformation(
  var uri: Uri,
  var fileName: String,
  var fileType: FileType,
  var isVirtualFile: Boolean,
  var isGoogleDriveFile: Boolean
) : Parcelable {

  val fileNameMainPart: String
    get() = if (b_2.m0(fileName)) {
      // Only the first dot counts, so "notes.tar.gz" gives "notes" here and "tar.gz" from
      // fileNameExtension. A name with no dot is cut to its first 100 characters.
      var indexOfDot = fileName.indexOf(".")
      if (indexOfDot != -1) fileName.substring(0, indexOfDot) else {
        if (fileName.length > 100) fileName.substring(0, 100) else fileName
      }
    } else b_2.J()

  val fileNameExtension: String get() = if (b_2.m0(fileName)) {
    val indexOfDot = fileName.indexOf(".")
    if (indexOfDot != -1) fileName.substring(indexOfDot + 1) else {
      ""
    }
  } else fileName
}
