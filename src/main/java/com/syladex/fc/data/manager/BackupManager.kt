/*
 * Exports the entire database into a named file inside the external backup folder and reports the
 * outcome as a Result. The exporter receives the database first. The folder is then resolved
 * through PathHelper and DocumentFileHelper, and it must exist and be writable before any file is
 * touched. Only an exporter result of DONE counts as success.
 */
package com.syladex.fc.data.manager

import kotlinx.coroutines.CoroutineScope

import app.util2.Logger
import androidx.documentfile.provider.DocumentFile

import com.syladex.fc.data.DocumentFileHelper
import com.syladex.fc.data.exporter.LXFExporter
import com.syladex.fc.data.interfaces.IExporter
import com.syladex.fc.data.path.FileType
import com.syladex.fc.data.path.PathHelper
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.mvp.base.GeneralManager
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory

class BackupManager (private val _application: MainApplication,
                     private val _log: Logger,
                     disposableFactory: ClosableDisposablesFactory,
                     parentCoroutineScope: CoroutineScope
) : GeneralManager(disposableFactory, parentCoroutineScope)
{

    fun backup( fileName: String ) :Result
    {
        // Starts as an error with no message, which is what callers get when the database is
        // missing or the folder cannot be written.
        var result :Result = ErrorResult()

        val entireDatabase = _application.getDataBaseList().getEntireDataBase()
        if(entireDatabase != null) {
            try {
                val exporter = LXFExporter()
                exporter.setEntireDatabase(entireDatabase.getEntireDataBase())

                val backupPath = PathHelper.getExternalBackupPath()
                if (backupPath != null) {
                    val documentFolder : DocumentFile? = DocumentFileHelper.getDocumentPath(backupPath)
                    if( documentFolder != null &&
                        documentFolder.exists() &&
                        documentFolder.canWrite() ) {
                        try {
                            // An existing file of the same name is deleted first so the new backup
                            // takes its place.
                            documentFolder.findFile(fileName)?.delete()
                            var fileToBackup: DocumentFile? = documentFolder.createFile(FileType.LXB.mimeType, fileName)

                            if (fileToBackup != null) {
                                val backupDone = when (exporter.exportIntoFile(fileToBackup, true)) {
                                    IExporter.Result.DONE -> true
                                    else -> false
                                }
                                // Any exporter result other than DONE ends as ErrorResult, again
                                // without a message.
                                result = if (backupDone) OkResult() else ErrorResult()
                            }
                        } catch (e: Exception) {
                            // Failures while creating or writing the file are logged, but the
                            // result keeps its message-less ErrorResult.
                            _log.error("BackupManager::backup", e)
                        }

                    }
                } else {
                    // Reached only when no backup path is available; unlike the folder checks
                    // above, this case carries an error message.
                    val error = "BackupManager::backup, cannot make backup because Uri is null: $fileName"
                    // A fresh Throwable records the current call stack in the log, since no
                    // exception was thrown here.
                    _log.error(error, Throwable())
                    result = ErrorResult(error)
                }
            }
            catch (e: Exception) {
                _log.error("BackupManager::backup", e)
                result = ErrorResult("BackupManager::backup, error: $e")
            }
        }

        return result
    }

    /**
     * Callers detect success by OkResult; ErrorResult.error is null on several failure paths, so
     * it cannot be relied on for a message.
     */
    sealed class Result()
    class OkResult() : Result()
    class ErrorResult(val error: String? = null) : Result()
}
