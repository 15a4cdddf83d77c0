/*
 * Keeps a rotating set of whole-database backups in an internal folder, used before
 * synchronization. backup() makes sure the folder exists and shifts older copies up by one number.
 * It then exports the database with LXFExporter into a fresh file under the base name and turns
 * the exporter result into Success or FailureResult. getFiles, getLastBackupFile and deleteAll
 * work on the same folder, always reached through getBackupPath.
 */
package com.syladex.fc.domain.services.files

import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.domain.enums.files.FileType
import com.syladex.fc.domain.interfaces.PathHelper
import com.syladex.fc.domain.interfaces.StreamHelper
import com.syladex.fc.infrastructure.helpers.data_transfer.exporting.IExporter
import com.syladex.fc.infrastructure.helpers.data_transfer.exporting.LXFExporter
import androidx.documentfile.provider.DocumentFile
import java.io.File
import app.util2.CodedError
import app.util2.FailureResult
import app.util2.Logger
import app.util2.Result
import app.util2.Success

class InternalFolderBackupService (
    private val _entireDataBase: IEntireDataBase,
    private val _pathHelper: PathHelper,
    private val _streamHelper: StreamHelper,
    private val _defaultBackupFileName: String? = null
) {
    private fun deleteFile(file: File) {
        file.delete()
    }

    /**
     * A given default name gets a dot and the LXB extension added to it. Without one, the path
     * helper supplies the whole name.
     */
    private fun getBackupFileName(): String = _defaultBackupFileName?.let { "$it.${FileType.LXB.fileExt}" } ?: _pathHelper.defaultBackupFileNameBeforeSynchronization

    private fun getBackupPath(): File {
        val backupFolder = File(_pathHelper.internalPath, "backup_before_sync")
        if (!backupFolder.exists()) {
            // The folder is created on demand, so every public method, even deleteAll and
            // getFiles, creates it first.
            backupFolder.mkdir()
        }
        return backupFolder
    }

    private fun getFile(path: File, fileName: String): File? {
        val file = File(path, fileName)
        return if (file.exists()) file else null
    }

    private fun renameFile(path: File, file: File, newFileName: String) {
        file.renameTo(File(path, newFileName))
    }

    // Rotates existing backups: name -> name(1) -> name(2) ..., keeping at most five numbered copies.
    private fun shiftFile(path: File, fileName: String) {
        val array = mutableMapOf<Int, File>()
        var file = getFile(path, fileName)
        if (file != null) {
            array[0] = file
        }
        for (i in 1..5) {
            // Scanning stops at the first missing number, so copies after a gap are not rotated.
            file = getFile(path, "$fileName($i)") ?: break
            array[i] = file
        }
        // Keys are added in ascending order, so the last key is the highest unbroken copy found.
        // Example: if the base file, (1) and (2) exist, then i = 2. (2) becomes (3), (1) becomes
        // (2) and the base file becomes (1).
        var i = array.keys.lastOrNull()
        if (i != null) {
            // When (5) was found, it is deleted so that (4) can take its name.
            if (i >= 5) {
                array[5]?.also {
                    deleteFile(it)
                }
                i = 4
            }
            while (i >= 1) {
                renameFile(path, array[i]!!, "$fileName(${i + 1})")
                i--
            }
            array[0]?.also {
                renameFile(path, it, "$fileName(1)")
            }
        }
    }

    fun backup() : Result {
        // This stays SOMETHING_GOES_WRONG if an exception, a missing folder or a missing file
        // skips the export.
        var result = IExporter.Result.SOMETHING_GOES_WRONG
        try {
            val exporter = LXFExporter(_streamHelper)
            exporter.setEntireDatabase(_entireDataBase)

            val backupFolder = getBackupPath()
            shiftFile(backupFolder, getBackupFileName())
            if (backupFolder.exists()) {
                val existedFile = File(backupFolder, getBackupFileName())
                // After shifting, the base name should be free. Deleting here covers a rename that
                // did not succeed.
                if (existedFile.exists()) {
                    existedFile.delete()
                }
                val backupFile = File(backupFolder, getBackupFileName())
                if (!backupFile.exists()) {
                    backupFile.createNewFile()
                }
                if (backupFile.exists()) {
                    result = exporter.exportIntoFile(DocumentFile.fromFile(backupFile), true)
                    if (result != IExporter.Result.DONE) {
                        Logger.error("Cannot make backup : $result", Throwable())
                    }
                }
            }
        } catch (exception: Exception) {
            Logger.error("InternalFolderBackup::backup", exception)
        }

        return if (result == IExporter.Result.DONE) {
            Success(Unit)
        } else {
            FailureResult(CodedError(result))
        }
    }

    fun deleteAll() {
        getBackupPath().also {
            it.deleteRecursively()
        }
    }

    /**
     * Returns the base file and its numbered copies, newest first by modification time. A folder
     * that cannot be listed gives an empty list.
     */
    fun getFiles() : List<File> {
        val result = mutableListOf<File>()
        getBackupPath().listFiles()?.also {
            result.addAll(it)
        }
        if (result.size > 1) {
            result.sortByDescending { it.lastModified() }
        }
        return result
    }

    /**
     * Builds the base-name path without checking that the file exists.
     */
    fun getLastBackupFile() : File = File(getBackupPath(), getBackupFileName())
}
