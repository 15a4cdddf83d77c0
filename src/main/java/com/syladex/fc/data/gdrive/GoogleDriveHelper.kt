/*
 * Creates temp files in the app's cache directory and fills or reads them for the Drive
 * synchronizer. It exports the whole database through LXFExporter, writes the
 * SynchronizationInformation into a ".inf" file, and imports a downloaded file back into the
 * database through LXFImporter. Each method catches exceptions, logs them and returns null, so
 * callers only ever see failure as a null result.
 */
package com.syladex.fc.data.gdrive

import app.util2.Logger as AppLog

import androidx.documentfile.provider.DocumentFile

import android.content.Context

import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.data.exporter.LXFExporter
import com.syladex.fc.data.gdrive.syncinformation.SynchronizationInformation
import com.syladex.fc.data.importer.LXFImporter
import com.syladex.fc.data.interfaces.IExporter
import com.syladex.fc.data.interfaces.IImporter

import java.io.File

class GoogleDriveHelper(
    private val _context: Context,
    private val _entireDatabase: IEntireDataBase,
    private val _syncInformation: SynchronizationInformation
) {
    /**
     * Passes a null suffix, which File.createTempFile replaces with ".tmp".
     */
    fun createTmpFile(filename: String): File? {
        return try {
            createTmpFile(filename, null)
        } catch (ex: Exception) {
            AppLog.error("createTmpFile", ex)
            null
        }
    }

    fun createTmpFile(filename: String, ext: String?): File? {
        return try {
            // createTempFile rejects prefixes shorter than three characters; the prefixes used by
            // callers ("LXB", "INFO", "backup") meet that. The random middle part of each name
            // keeps repeated calls from colliding.
            File.createTempFile(filename, ext, _context.cacheDir)
        } catch (ex: Exception) {
            AppLog.error("createTmpFile", ex)
            null
        }
    }

    fun exportDbIntoFile(): File? {
        val exporter = LXFExporter()
        var exportedFile: File? = null
        try {
            exportedFile = createTmpFile("backup")
            if (exportedFile != null) {
                exporter.bases = _entireDatabase.bases
                exporter.entireDatabase = _entireDatabase
                // Any result other than DONE deletes the file, so a non-null return means the
                // exporter reported a finished export.
                if (exporter.exportDb(DocumentFile.fromFile(exportedFile)) != IExporter.Result.DONE) {
                    exportedFile.delete()
                    exportedFile = null
                }
            }
        } catch (ex: Exception) {
            exportedFile?.delete()
            exportedFile = null
            AppLog.error("exportFile", ex)
        }
        return exportedFile
    }

    fun generateInfoFile(): File? {
        var exportedFile: File?
        try {
            exportedFile = createTmpFile("backup", ".inf")
            if (exportedFile != null) {
                // A save that returns false deletes the file, so callers never get a half-written
                // info file from this path.
                if (!_syncInformation.save(exportedFile)) {
                    exportedFile.delete()
                    exportedFile = null
                }
            }
        } catch (ex: Exception) {
            AppLog.error("exportFile", ex)
            exportedFile = null
        }
        return exportedFile
    }

    /**
     * Returns the importer itself so the caller can inspect what was loaded. A null or missing
     * file, a result other than DONE, or an exception all give null.
     */
    fun importFile(file: File?): LXFImporter? {
        val importer = LXFImporter()
        try {
            if (file != null && file.exists()) {
                importer.setEntireDatabase(_entireDatabase)
                if (importer.importDB(DocumentFile.fromFile(file)) != IImporter.Result.DONE) {
                    return null
                }
            } else {
                return null
            }
        } catch (ex: Exception) {
            AppLog.error("Ganga style, some error happened", ex)
            return null
        }
        return importer
    }
}
