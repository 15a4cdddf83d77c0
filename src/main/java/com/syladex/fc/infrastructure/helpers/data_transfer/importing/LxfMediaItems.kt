/*
 * Stores the binary media of one import as app files in a folder named after a random UUID for
 * each instance, and records each stored file's media UUID and absolute path. addFile creates a
 * file named after the media UUID, then writes the bytes into it. If the write fails, it deletes
 * that file and returns the failure. clear deletes the instance's whole folder.
 */
package com.syladex.fc.infrastructure.helpers.data_transfer.importing

import com.syladex.fc.infrastructure.services.FileService

import app.util2.FailureResult
import app.util2.Result
import app.util2.Success

import java.util.UUID

internal class LxfMediaItems(
    fileService: FileService
) {

    data class MediaItem(val uuid: UUID, val path: String)

    private val _fileService: FileService = fileService
    /**
     * A new UUID for each instance keeps the files of separate instances in separate folders.
     */
    private val _uuid: UUID = UUID.randomUUID()
    private val _parentFolder: String = "medias/$_uuid"
    private val _items: MutableList<MediaItem> = mutableListOf()

    fun addFile(mediaUUID: UUID, binaryData: ByteArray): Result {
        val result = when (val file = _fileService.createAppFile(mediaUUID.toString(), this._parentFolder)) {
            is Success -> {
                (file.value as java.io.File).let { file ->
                    val fillResult = _fileService.writeBytes(file, binaryData)
                    if (fillResult is FailureResult) {
                        // The file was already created, so it is removed to leave no empty or
                        // partly written file behind.
                        file.delete()
                    }
                    when (fillResult) {
                        is Success -> Success(file)
                        is FailureResult -> fillResult
                    }
                }
            }
            is FailureResult -> {
                file
            }
        }
        return when (result) {
            is Success -> {
                // An item is recorded only after both the file creation and the write have
                // succeeded.
                _items.add(MediaItem(mediaUUID, (result.value as java.io.File).absolutePath))
                Success(Unit)
            }
            is FailureResult -> result
        }
    }

    fun clear() {
        _fileService.deleteAppFolder(_parentFolder)
    }

}
