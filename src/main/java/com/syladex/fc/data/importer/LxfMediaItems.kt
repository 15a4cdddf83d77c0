/*
 * Stores binary media for one import under its own app folder, medias/<random UUID>, so each
 * instance writes to a separate folder. addFile writes each blob to a file named by its media UUID
 * and records its absolute path, and clear deletes the whole folder.
 */
package com.syladex.fc.data.importer

import com.syladex.fc.common.Outcome

import com.syladex.fc.infrastructure.services.FileService

import java.io.File
import java.util.UUID

class LxfMediaItems(
  private val _fileService: FileService,
) {
  private val _uuid: UUID = UUID.randomUUID()
  private val _parentFolder: String = "medias/$_uuid"
  private val _items: MutableList<MediaItem> = mutableListOf()

  fun addFile(
    mediaUUID: UUID,
    binaryData: ByteArray,
  ): Outcome<Unit> {
    var outFile: Outcome<File> =
      _fileService.createAppFile(mediaUUID.toString(), _parentFolder)

    if (outFile is Outcome.Success<File>) {
      val file = outFile.value
      val writeResult: Outcome<Unit> = _fileService.writeBytes(file, binaryData)
      // A failed write deletes the partly created file, and the failure is passed back as the
      // outcome.
      if (writeResult is Outcome.Failure<Unit>) {
        writeResult.error
        file.delete()
      }

      outFile =
        when (writeResult) {
          is Outcome.Success<Unit> -> Outcome.success(file)
          is Outcome.Failure<Unit> -> writeResult as Outcome<File>
        }
    }

    // Only a fully written file is recorded as a MediaItem; creation or write failures return
    // their Failure unchanged.
    return when (outFile) {
      is Outcome.Success<File> ->
        outFile.value.let {
          _items.add(MediaItem(mediaUUID, it.absolutePath))
          Outcome.success(Unit)
        }
      is Outcome.Failure<File> -> outFile as Outcome<Unit>
    }
  }

  fun clear() {
    _fileService.deleteAppFolder(_parentFolder)
  }

  data class MediaItem(
    val uuid: UUID,
    val path: String,
  )
}
