/*
 * Keeps a rotating set of database exports in an internal "backup_before_sync" folder. backup()
 * first moves existing copies one slot along a numbered chain, then writes a fresh export under
 * the base name. getFiles and getLastBackupFile read that folder, and deleteAll removes it. Every
 * name comes from getBackupFileName, so the constructor's optional name must stay the same between
 * calls for the rotation to find earlier copies.
 */
package com.syladex.fc.backup

import androidx.documentfile.provider.DocumentFile
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.data.exporter.LXFExporter
import com.syladex.fc.data.interfaces.IExporter
import com.syladex.fc.data.path.FileType
import com.syladex.fc.data.path.PathHelper
import com.syladex.fc.mvp.auxiliary.LexiResult
import app.util2.Logger
import java.io.File

class InternalFolderBackupBeforeSync(
    entireDataBase: IEntireDataBase,
    defaultBackupFileName: String? = null
) {
    private val _entireDataBase = entireDataBase
    private val _defaultBackupFileName = defaultBackupFileName

    /**
     * With a default name "pre", this gives "pre." plus the LXB extension. Without one, PathHelper
     * supplies the name.
     */
    private fun getBackupFileName(): String {
        return _defaultBackupFileName?.let { "$it.${FileType.LXB.fileExt}" } ?: PathHelper.getDefaultBackupFileNameBeforeSynchronization()
    }

    /**
     * mkdir creates only the last folder level. backup() later checks path.exists to see whether
     * it worked.
     */
    private fun getBackupPath(): File {
        val internalPath = File(PathHelper.getInternalPath(), "backup_before_sync")
        if( !internalPath.exists() ) {
            internalPath.mkdir()
        }
        return internalPath
    }

    private fun getFile(path: File, fileName: String): File? {
        val fileA = File(path, fileName)
        if( fileA.exists() ) {
            return fileA
        }
        return null
    }

    private fun renameFile(path: File, file: File, newFileName: String) {
        val newF = File(path, newFileName)
        file.renameTo(newF)
    }

    private fun deleteFile(file: File) {
        file.delete()
    }

    /**
     * Keeps the base file plus at most five numbered copies, with the number put after the full
     * name and extension. Example: base, (1) and (2) exist, so the keys are 0..2. (2) becomes (3),
     * (1) becomes (2), then base becomes (1). The scan stops at the first missing number, so a gap
     * cuts off later copies.
     */
    private fun shiftFile(path: File, fileName: String) {
        val list = mutableMapOf<Int, File>()
        getFile(path, fileName)?.let { list[0] = it }
        for (i in 1..5) {
            val f = getFile(path, fileName + "($i)") ?: break
            list[i] = f
        }

        // Map keys keep insertion order, so the last key is the highest index found. An empty map
        // means there is neither a base file nor (1).
        var lastIndex = list.keys.lastOrNull() ?: return

        // When (5) exists it is deleted and renaming starts from (4), so the oldest copy drops
        // out.
        if( lastIndex >= 5 ) {
            val f = list[5]
            f?.let {
                deleteFile(it)
            }
            lastIndex = 4
        }

        // Renaming from the highest index down means no rename lands on a file that has not yet
        // moved.
        for(i in lastIndex downTo 1) {
            val f = list[i]!!
           renameFile(path, f, "$fileName(${i+1})")
        }
        list[0]?.let { renameFile(path, it, "${fileName}(1)") }
    }

    /**
     * Returns Success only when the exporter reports DONE. Any exception or failed step gives
     * TypedFailure with the last result, which starts as SOMETHING_GOES_WRONG.
     */
    fun backup(): LexiResult<Unit> {
        var result = IExporter.Result.SOMETHING_GOES_WRONG
        try {
            // create exporter
            val exporter = LXFExporter()
            exporter.setEntireDatabase(_entireDataBase)

            // shift previous backups
            val path = getBackupPath()
            shiftFile(path, getBackupFileName())

            // export current state
            if (!path.exists()) return LexiResult.TypedFailure(result)
            val fileA = File(path, getBackupFileName())
            // After shifting, the base name should be free. Deleting a leftover here, for example
            // after a failed rename, means the export goes into a freshly created file.
            if (fileA.exists()) {
                fileA.delete();
            }
            val file = File(path, getBackupFileName())
            if(!file.exists()) {
                file.createNewFile()
            }
            if( !file.exists() ) return LexiResult.TypedFailure(result)
            result = exporter.exportIntoFile(DocumentFile.fromFile(file), true)
            if( result != IExporter.Result.DONE ) {
                Logger.logError("Cannot make backup : $result", Throwable())
            }
        } catch (ex: Exception) {
            Logger.logError("InternalFolderBackup::backup", ex)
        }
        if( result == IExporter.Result.DONE ) {
            return LexiResult.Success(Unit)
        }
        return LexiResult.TypedFailure(result)
    }

    fun deleteAll() {
        val path = getBackupPath()
        path.deleteRecursively()
    }

    /**
     * Sorted newest first by modification time. The list includes every file in the folder, not
     * only the rotated ones. If listFiles returns null, the result is an empty list.
     */
    fun getFiles(): MutableList<File> {
        val list = mutableListOf<File>()
        getBackupPath().listFiles()?.let { list.addAll(it) }
        if( list.size > 1 ) {
            list.sortByDescending { it.lastModified() }
        }
        return list
    }

    /**
     * Returns the base-name file whether or not it exists.
     */
    fun getLastBackupFile(): File {
        val path = getBackupPath()
        return File(path, getBackupFileName())
    }
}
