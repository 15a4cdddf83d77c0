/*
 * Keeps a rotating set of local LXF backups of the whole database in a "backup_before_sync" folder
 * under the internal path. Before each new export, backup() shifts the existing copies one number
 * up (name to name(1), name(1) to name(2), and so on up to name(5)) and drops the copy that would
 * pass five. It then writes the fresh export under the base name. Outcomes are returned as
 * FileResult values, not thrown.
 */
package com.syladex.fc.domain.services

import U2.ExportError
import U2.FileResult
import app.util2.Logger as Log
import a0.FileSource

import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.data.exporter.LXFExporter
import com.syladex.fc.data.interfaces.IExporter
import com.syladex.fc.data.path.FileType
import com.syladex.fc.domain.interfaces.PathHelper
import com.syladex.fc.domain.interfaces.StreamHelper

import java.io.File

class InternalFolderBackupService(
    private val _entireDataBase: IEntireDataBase,
    private val _pathHelper: PathHelper,
    private val _streamHelper: StreamHelper,
    private val _defaultBackupFileName: String? = null,
) {

    private fun deleteFile(file: File) {
        file.delete()
    }

    /**
     * For a default name "pre", this gives "pre." followed by FileType.LXB.fileExt. A null default
     * falls back to the PathHelper name.
     */
    private fun getBackupFileName(): String {
        return _defaultBackupFileName
            ?.let { "$it.${FileType.LXB.fileExt}" }
            ?: _pathHelper.defaultBackupFileNameBeforeSynchronization
    }

    private fun getBackupPath(): File {
        // mkdir creates only this last folder level, so internalPath must already exist. Its
        // result is unchecked here, and backup() checks exists() afterwards instead.
        val path = File(_pathHelper.internalPath, "backup_before_sync")
        if(!path.exists()) {
            path.mkdir()
        }
        return path
    }

    private fun getFile(path: File, fileName: String): File? {
        val file = File(path, fileName)
        return file.takeIf { it.exists() }
    }

    private fun renameFile(path: File, file: File, newFileName: String) {
        file.renameTo(File(path, newFileName))
    }

    /**
     * Builds a map from index to file: the base file at 0 and numbered copies from 1 upwards.
     * Example: with name, name(1) and name(2), the last key is 2. name(2) becomes name(3), then
     * name(1) becomes name(2), then name becomes name(1). Renaming from the highest index down
     * keeps each target name free.
     */
    private fun shiftFile(path: File, fileName: String) {
        val maxFileCount = 5
        val files = mutableMapOf<Int, File>()
        getFile(path, fileName)?.let { files[0] = it }
        for(i in 1..maxFileCount) {
            // Counting stops at the first missing number, so copies after a gap are not shifted.
            val file = getFile(path, "$fileName($i)") ?:break
            files[i] = file
        }
        // mutableMapOf keeps insertion order, so the last key is the highest index found. If all
        // five numbered copies exist, name(5) is deleted and shifting starts from 4.
        files.keys.lastOrNull()?.let { lastFileIndex ->
            var fileIndex = lastFileIndex
            if(fileIndex >= maxFileCount) {
                files[maxFileCount]?.let { deleteFile(it) }
                fileIndex = maxFileCount - 1
            }
            while(fileIndex > 0) {
                renameFile(path, files[fileIndex]!!, "$fileName(${fileIndex + 1})")
                fileIndex--
            }
            files[0]?.let { renameFile(path, it, "$fileName(1)") }
        }
    }

    fun backup(): FileResult {
        // Starting with SOMETHING_GOES_WRONG means an exception or a missing folder or file ends
        // in an Error carrying that result.
        var result = IExporter.Result.SOMETHING_GOES_WRONG
        try {
            val exporter = LXFExporter(_streamHelper)
            exporter.setEntireDatabase(_entireDataBase)
            val path = getBackupPath()
            shiftFile(path, getBackupFileName())
            if (path.exists()) {
                val file = File(path, getBackupFileName())
                // The base name should already be free after shifting. This delete covers a rename
                // that did not happen.
                if (file.exists()) {
                    file.delete()
                }
                val fileCreated = File(path, getBackupFileName())
                if (!fileCreated.exists()) {
                    fileCreated.createNewFile()
                }
                if (fileCreated.exists()) {
                    result = exporter.exportIntoFile(FileSource.fromFile(fileCreated), true)
                    if(result != IExporter.Result.DONE) {
                        Log.report("Cannot make backup : ${result}", Throwable())
                    }
                }
            }
        }
        catch (e: Exception) {
            Log.report("InternalFolderBackup::backup", e)
        }

        return run {
            if(result == IExporter.Result.DONE) {
                FileResult.Success(Unit)
            }
            else {
                FileResult.Error(ExportError(
                    result = result
                ))
            }
        }
    }

    /**
     * Removes the folder and every backup in it. The next getBackupPath call recreates the empty
     * folder.
     */
    fun deleteAll() {
        getBackupPath().deleteRecursively()
    }

    /**
     * Returns the files newest first by lastModified. The list is empty when listFiles returns
     * null.
     */
    fun getFiles(): List<File> {
        return mutableListOf<File>().apply {
            getBackupPath().listFiles()?.let{
                addAll(it)
            }
            sortByDescending { file -> file.lastModified() }
        }
    }

    /**
     * Returns the base-name path even when no backup exists there yet.
     */
    fun getLastBackupFile(): File {
        return File(getBackupPath(), getBackupFileName())
    }


}
