/*
 * Runs an automatic backup as a worker: it exports the whole database into a temp file in the
 * backup directory, compares that file with the previous backup, and then either rotates older
 * copies and passes the default name to the temp file, or calls c() on it. changesIsBig creates
 * and fills the temp file and doWork looks it up again by name, so the two share it only through
 * the directory. The outcome goes into preferences: success() records a time and failure() sets a
 * not-done flag.
 */
package com.syladex.fc.main.data_manipulation.manipulators.backup

import android.content.Context

import androidx.work.WorkerParameters
import androidx.work.j_2
import androidx.work.r_2

import com.syladex.fc.data.exporter.LXFExporter
import com.syladex.fc.data.interfaces.IExporter
import com.syladex.fc.data.path.FileInformation
import com.syladex.fc.data.path.FileType
import com.syladex.fc.infrastructure.providers.InfrastructureProvider
import com.syladex.fc.main.data_manipulation.manipulators.GeneralManipulator
import com.syladex.fc.main.data_manipulation.notifications.DataManipulationNotificationManager
import com.syladex.fc.main.intents.backup.AutoBackupDataIntent
import com.syladex.fc.preferences.PreferenceParams

import a0.a_2
import U2.b_2

class AutoBackupManipulator(
    context: Context,
    params: WorkerParameters
) : GeneralManipulator(context, params) {

    /**
     * A fixed name, so createTmpFile and doWork find the same file, and one left over from an
     * earlier run is passed to c() before a new one is made.
     */
    private val tmpFile = FileInformation("tmp_backup", FileType.LXB)

    private val dataManipulationNotificationManager: DataManipulationNotificationManager
        get() = _generalProvider.servicesProvider.dataManipulationNotificationManager

    private val infrastructureProvider: InfrastructureProvider
        get() = _generalProvider.infrastructureProvider

    private val preferences: PreferenceParams
        get() = _generalProvider.preferencesProvider.preferences

    /**
     * Decides from the n() values alone. Example: prevFile gives 2048 and currentFile gives 2050,
     * a difference of 2, so the result is true; equal values give false and doWork then calls c()
     * on the temp file.
     */
    private fun calculateChanges(prevFile: a_2, currentFile: a_2): Boolean {
        val prevSize = prevFile.n()
        val prevFilesCount = prevFile.m()
        val currSize = currentFile.n()
        val currFilesCount = currentFile.m()
        // Only the size difference decides
        return Math.abs(currSize - prevSize) > 0
    }

    /**
     * Returns true whenever a comparison is impossible: the directory check fails, no temp file is
     * made, there is no previous backup under the default name, or the export is not DONE. In all
     * those cases a backup is kept rather than skipped. A temp file whose export is not DONE is
     * deleted, so doWork then finds no temp file and records a failure.
     */
    private fun changesIsBig(backupPathTree: a_2, defaultBackupFileName: String, exporter: LXFExporter): Boolean {
        if (backupPathTree.d() && backupPathTree.a()) {
            val prevBackupFile = backupPathTree.e(defaultBackupFileName)
            val documentFile = createTmpFile(backupPathTree)
            if (documentFile != null) {
                val exportResult = exporter.exportIntoFile(documentFile, true)
                if (exportResult !== IExporter.Result.DONE) {
                    documentFile.c()
                }
                if (prevBackupFile != null && exportResult === IExporter.Result.DONE) {
                    return calculateChanges(prevBackupFile, documentFile)
                }
            }
        }
        return true
    }

    /**
     * Returns whatever b() gives for the LXB mime type and the temp name; when that is null,
     * changesIsBig skips the export and reports a change.
     */
    private fun createTmpFile(backupPathTree: a_2): a_2? {
        // Delete previous existing file
        val prevFile = backupPathTree.e(tmpFile.fileName)
        prevFile?.c()

        // Create new file
        return backupPathTree.b(tmpFile.type.mimeType, tmpFile.fileName)
    }

    /**
     * doWork calls this whenever its result is still r_2.a_2.a(), including every early break.
     */
    private fun failure() {
        preferences.setParam(
            PreferenceParams.Types.AUTO_BACKUP_WAS_NOT_DONE,
            true
        )
    }

    private fun getFile(path: a_2, fileName: FileInformation): a_2? {
        return path.e(fileName.fileName)
    }

    /**
     * Gathers the base file under key 0 and the "(1)" to "(5)" variants from getChanged under keys
     * 1 to 5, stopping at the first missing variant. Keys 1 up to the highest are therefore
     * contiguous, which keeps the !! below from failing.
     */
    private fun shiftFile(path: a_2, fileName: FileInformation) {
        val files = mutableMapOf<Int, a_2>()

        val file = getFile(path, fileName)
        if (file != null) {
            files[0] = file
        }

        for (i in 1..5) {
            val childFile = getFile(path, fileName.getChanged("($i)"))
            if (childFile != null) {
                files[i] = childFile
            } else {
                break
            }
        }

        // mutableMapOf keeps insertion order and keys go in ascending, so the last key is the
        // highest. Example: base, (1) and (2) exist, keys 0,1,2; (2) gets the (3) name, (1) gets
        // (2), and base gets (1). With all five variants present, c() is called on (5) and
        // shifting starts at 4. An empty map changes nothing.
        val lastFileKey = files.keys.lastOrNull()
        if (lastFileKey != null) {
            // Delete file with index "(5)"
            var trueLastFileKey = lastFileKey
            if (lastFileKey >= 5) {
                files[5]?.c()
                trueLastFileKey = 4
            }

            for (i in trueLastFileKey downTo 1) {
                val fileToShift = files[i]!!
                val fileNameShift = fileName.getChanged("(${i + 1})")
                fileToShift.p(fileNameShift.fileName)
            }

            // files[0] is null when no base file exists, so only the numbered variants move.
            val firstFile = files[0]
            val firstFileName = fileName.getChanged("(1)")
            firstFile?.p(firstFileName.fileName)
        }
    }

    private fun success() {
        preferences.setParam(
            PreferenceParams.Types.LAST_TIME_BACKUP,
            b_2.a.y()
        )
    }

    /**
     * Starts at r_2.a_2.a() and switches to r_2.a_2.c() only once the backup branch completes. The
     * do-while(false) lets each break jump straight to the preference update below, so invalid
     * input, a foreground error or a missing temp file all lead to failure().
     */
    override suspend fun doWork(): r_2.a_2 {
        var result = r_2.a_2.a()
        do {
            try {
                val suggestData = AutoBackupDataIntent(inputData)
                if (!suggestData.isDataValid()) {
                    _log.f(
                        "AutoBackupManipulator::doWork input data is not valid"
                    )
                    break
                }

                try {
                    // An exception here ends the run, while an unsupported class is only logged
                    // and the work goes on without setForeground.
                    if (dataManipulationNotificationManager.isSupported(AutoBackupManipulator::class)) {
                        val foregroundInfo = dataManipulationNotificationManager.createForegroundInfo(AutoBackupManipulator::class)
                        if (foregroundInfo != null) {
                            setForeground(foregroundInfo)
                        }
                    } else {
                        _log.error(
                            "AutoBackupManipulator::doWork AutoBackupManipulator::class not supported by DataManipulationNotificationManager"
                        )
                    }
                } catch (exception: Exception) {
                    _log.d(
                        "AutoBackupManipulator::doWork",
                        exception
                    )
                    break
                }

                try {
                    val defaultBackupFileName = suggestData.filename
                    val streamHelper = infrastructureProvider.helpers.streamHelper
                    val exporter = LXFExporter(streamHelper)
                    exporter.entireDatabase = _entireDatabase
                    val pathToBackupDirectory = infrastructureProvider.helpers.pathHelper.externalBackupPath

                    // A null directory or name is only logged, and result stays r_2.a_2.a(), so
                    // failure() is recorded; Throwable() is passed only to carry the current
                    // stack.
                    if (pathToBackupDirectory == null || defaultBackupFileName == null) {
                        _log.d(
                            "AutoBackupManipulator::doWork, cannot make backup because Uri is null: " + defaultBackupFileName,
                            Throwable()
                        )
                    } else {
                        val backupPathTree = infrastructureProvider.helpers.documentFileHelper.getDocumentPath(pathToBackupDirectory)
                        // The same d() and a() checks are repeated inside changesIsBig; when they
                        // fail here, result stays r_2.a_2.a().
                        if (backupPathTree != null && backupPathTree.d() && backupPathTree.a()) {
                            // Check the changes
                            val isBigChanges = changesIsBig(backupPathTree, defaultBackupFileName, exporter)

                            // Take tmp file again
                            val tempFile = backupPathTree.e(tmpFile.fileName)
                            // Breaking here keeps result at r_2.a_2.a(), so failure() runs even
                            // though changesIsBig returned true.
                            if (tempFile == null) {
                                break
                            }
                            // If the size has changed, shift the old backups and replace the default backup with the new one
                            if (isBigChanges) {
                                // Rotation takes its base name from pathHelper.defaultInfo, while
                                // the temp file receives defaultBackupFileName from the input
                                // data.
                                val fileName = infrastructureProvider.helpers.pathHelper.defaultInfo
                                shiftFile(backupPathTree, fileName)
                                tempFile?.p(defaultBackupFileName)
                            } else {
                                tempFile?.c()
                            }
                            result = r_2.a_2.c()
                        }
                    }
                } catch (exception: Exception) {
                    // Exceptions from the export or the file calls are only logged; one thrown
                    // before result is set leaves r_2.a_2.a(), so failure() follows.
                    _log.d(
                        "AutoBackupManipulator::doWork",
                        exception
                    )
                }
            } catch (exception: Exception) {
                // This outer handler also catches exceptions from building AutoBackupDataIntent
                // and from the logging in the inner handlers.
                _log.e(
                    "AutoBackupManipulator::doWork exception: $exception",
                    exception
                )
            }
        } while (false)

        // Only a() and c() are ever assigned to result above, so exactly one of success() or
        // failure() runs.
        if (result == r_2.a_2.c()) {
            success()
        } else if (result == r_2.a_2.a()) {
            failure()
        }

        return result
    }

    /**
     * This repeats the support check from doWork, but here the !! throws NullPointerException if
     * createForegroundInfo returns null, while doWork skips setForeground in that case.
     */
    override suspend fun getForegroundInfo(): j_2 {
        if (dataManipulationNotificationManager.isSupported(AutoBackupManipulator::class)) {
            return dataManipulationNotificationManager.createForegroundInfo(AutoBackupManipulator::class)!!
        }
        return super.getForegroundInfo()
    }
}
