/*
 * Runs one automatic backup. It exports the whole database into a temporary file in the external
 * backup folder and compares that file's size with the existing backup named by the input. Only
 * when the sizes differ does it shift older copies into up to five numbered slots and rename the
 * temporary file into place. doWork drives these steps in that order: changesIsBig must run before
 * shiftFile, because it creates the temporary file that doWork then renames or deletes. Every run
 * ends in a preference write, either the last-backup time on success or a not-done flag on
 * failure, which includes invalid input and any caught exception.
 */
package com.syladex.fc.services.data_manipulation.manipulators.backup

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.util2.UTC_ZONE
import app.util2.currentTimeMillis
import com.syladex.fc.domain.entities.files.FileInformation
import com.syladex.fc.domain.enums.files.FileType
import com.syladex.fc.domain.interfaces.StreamHelper
import com.syladex.fc.infrastructure.helpers.data_transfer.exporting.IExporter
import com.syladex.fc.infrastructure.helpers.data_transfer.exporting.LXFExporter
import com.syladex.fc.infrastructure.managers.DataManipulationNotificationManager
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.infrastructure.providers.InfrastructureProvider
import com.syladex.fc.services.data_manipulation.intents.backup.AutoBackupDataIntent
import com.syladex.fc.services.data_manipulation.manipulators.GeneralManipulator
import kotlin.math.abs

class AutoBackupManipulator(
    context: Context,
    params: WorkerParameters
) : GeneralManipulator(context, params) {

    /**
     * Fixed scratch file that receives each export; createTmpFile removes a leftover copy before
     * creating a fresh one.
     */
    private val _tmpFile = FileInformation("tmp_backup", FileType.LXB)

    private val infrastructureProvider: InfrastructureProvider
        get() = this._provider.infrastructure

    private val dataManipulationNotificationManager: DataManipulationNotificationManager
        get() {
            return this._provider.infrastructure.managers.dataManipulationNotificationManager
        }

    private val preferences: PreferenceParams
        get() = this._provider.infrastructure.preferences.preferences

    // The files are considered different when their sizes differ
    private fun calculateChanges(
        prevFile: DocumentFile,
        currentFile: DocumentFile
    ): Boolean {

        val prevSize = prevFile.length()
        val prevLastModified = prevFile.lastModified()

        val currentSize = currentFile.length()
        val currentLastModified = currentFile.lastModified()

        // Only the byte size decides. For example, 10240 against 10240 gives 0 and no new backup
        // even if the contents changed, while 10240 against 10300 gives 60 and a new backup.
        val sizeDiff = abs(currentSize - prevSize)

        val needChanges = (sizeDiff > 0)

        return needChanges
    }

    @Throws(Exception::class)
    private fun changesIsBig(
        folder: DocumentFile,
        fileName: String,
        exporter: LXFExporter
    ): Boolean {

        // Defaults to true, so a case that cannot be compared counts as changed. Such cases are an
        // unwritable folder or no previous backup. No temp file or a failed export throws, so
        // doWork records a failure and keeps the old backups.
        var needChanges = true

        if (!folder.isDirectory() || !folder.canWrite())
            return needChanges

        // Looked up before the temp file is created, so it is the existing backup under the target
        // name, or null when there is none yet.
        val documentFile = folder.findFile(fileName)
        val tmpFile = this.createTmpFile(folder)
            ?: throw Exception("AutoBackupManipulator::changesIsBig temp file was not created")
        val result = exporter.exportIntoFile(tmpFile, true)
        if (result != IExporter.Result.DONE) {
            // Removes the partial export so a failed run does not leave the scratch file in the
            // folder.
            tmpFile.delete()
            throw Exception("AutoBackupManipulator::changesIsBig export result: $result")
        }
        if (documentFile != null) {
            needChanges = this.calculateChanges(documentFile, tmpFile)
        }
        return needChanges
    }

    private fun createTmpFile(
        folder: DocumentFile,
    ): DocumentFile? {
        // Clears a temp file left by an earlier run, so the new export starts in a fresh document.
        folder.findFile(this._tmpFile.fileName)?.delete()
        return folder.createFile(
            this._tmpFile.type.mimeType,
            this._tmpFile.fileName
        )
    }

    /**
     * Records that this run produced no backup; doWork calls it for every failed result.
     */
    private fun failure() {
        this.preferences.setParam(PreferenceParams.Types.AUTO_BACKUP_WAS_NOT_DONE, true)
    }

    private fun getFile(
        path: DocumentFile,
        fileName: FileInformation
    ): DocumentFile? {
        return path.findFile(fileName.fileName)
    }

    // Shifts the existing backups by one index: "(n)" becomes "(n+1)", the oldest "(5)" is removed
    // and the plain file becomes "(1)"
    private fun shiftFile(
        path: DocumentFile,
        fileName: FileInformation
    ) {

        // Five numbered slots plus the plain file means at most six backups are kept after a
        // shift.
        val maxIndex = 5
        val timeStamps = mutableMapOf<Int, DocumentFile>()

        getFile(path, fileName)?.also { file ->
            timeStamps[0] = file
        }

        // Collects (1), (2), and so on until the first missing index, so a gap hides every higher
        // copy from the rotation.
        for (index in 1 until maxIndex + 1) {
            val changedName = fileName.getChanged("($index)")
            getFile(path, changedName)?.also { file ->
                timeStamps[index] = file
            }
                ?: break
        }

        // Map keys come back in insertion order, so the last key is the highest contiguous index.
        // For example, plain, (1) and (2) give last 2, then (2) becomes (3), (1) becomes (2), and
        // plain becomes (1). When (5) exists it is deleted first and renaming starts at 4. Going
        // from high to low means each target name is already free.
        timeStamps.keys.lastOrNull()?.also { last ->
            var lastTmp = last
            if (lastTmp >= maxIndex) {
                timeStamps[maxIndex]?.delete()
                lastTmp = maxIndex - 1
            }

            (lastTmp downTo 1)
                .forEach { index ->
                    timeStamps[index]!!.also { file ->
                        val destFile = "(${index + 1})"
                        file.renameTo(fileName.getChanged(destFile).fileName)
                    }
                }

            timeStamps[0]?.renameTo(fileName.getChanged("(1)").fileName)
        }
    }

    /**
     * Stores the completion time; it is only reached when doWork ends in success.
     */
    private fun success() {
        this.preferences.setParam(PreferenceParams.Types.LAST_TIME_BACKUP, currentTimeMillis())
    }

    override suspend fun doWork(): Result {
        // Starts as failure, and only the full path through a writable folder sets success, so
        // every early exit or caught exception counts as failed.
        var result: Result = Result.failure()

        try {
            val input = AutoBackupDataIntent(this.inputData)
            if (!input.isDataValid()) {
                this._log.warning("AutoBackupManipulator::doWork input data is not valid")
            } else {
                try {
                    // Promotion to the foreground is attempted before the export. When it is
                    // unsupported, the backup still runs and the case is only logged.
                    if (this.dataManipulationNotificationManager.isSupported(AutoBackupManipulator::class)) {
                        val foregroundInfo = this.dataManipulationNotificationManager.createForegroundInfo(
                            AutoBackupManipulator::class
                        )

                        if (foregroundInfo != null) {
                            this.setForeground(foregroundInfo)
                        }
                    } else {
                        this._log.error("AutoBackupManipulator::doWork AutoBackupManipulator::class not supported by DataManipulationNotificationManager")
                    }

                    // This name is what the new backup is renamed to, and also what changesIsBig
                    // compares against.
                    val destUri = input.filename
                    val streamHelper: StreamHelper = this.infrastructureProvider.helpers.streamHelper
                    val exporter = LXFExporter(streamHelper)
                    exporter.setEntireDatabase(_entireDatabase)

                    val autoBackupDefaultPath = this.infrastructureProvider.helpers.pathHelper.externalBackupPath
                    if (autoBackupDefaultPath != null && destUri != null) {
                        val autoBackupFolder =
                            this.infrastructureProvider.helpers.documentFileHelper.getDocumentPath(
                                autoBackupDefaultPath
                            )

                        if (autoBackupFolder != null) {
                            if (autoBackupFolder.isDirectory() && autoBackupFolder.canWrite()) {
                                val needBackup = changesIsBig(autoBackupFolder, destUri, exporter)
                                // changesIsBig leaves the export in the folder under the fixed
                                // scratch name but does not return it, so it is fetched again
                                // here.
                                val tmpFile = autoBackupFolder.findFile(this._tmpFile.fileName)

                                if (needBackup) {
                                    // The rotation works on pathHelper.defaultInfo's name, which
                                    // is passed separately from destUri.
                                    val maxBackupIndex = this.infrastructureProvider.helpers.pathHelper.defaultInfo
                                    shiftFile(autoBackupFolder, maxBackupIndex)

                                    // Runs after shiftFile has moved the existing copies to
                                    // numbered names.
                                    tmpFile?.renameTo(destUri)
                                } else {
                                    // The sizes matched, so the export is dropped and the existing
                                    // backup kept. This still counts as success and updates the
                                    // last-backup time.
                                    tmpFile?.delete()
                                }
                                result = Result.success()
                            }
                        }
                    } else {
                        this._log.warning("AutoBackupManipulator::doWork, cannot make backup because Uri is null: $destUri", Throwable())
                    }
                } catch (e: Exception) {
                    this._log.warning("AutoBackupManipulator::doWork", e)
                }
            }
        } catch (e:Exception) {
            this._log.error("AutoBackupManipulator::doWork exception: $e", e)
        }

        // Result is only ever set to success or to its initial failure, so exactly one of the two
        // preference writes happens per run.
        if (result == Result.success()) {
            this.success()
        } else if (result == Result.failure()) {
            this.failure()
        }

        return result
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {

        if (this.dataManipulationNotificationManager.isSupported(AutoBackupManipulator::class)) {
            // The !! turns a null from createForegroundInfo into an exception, whereas doWork
            // skips setForeground on null.
            return this.dataManipulationNotificationManager.createForegroundInfo(AutoBackupManipulator::class)!!
        } else {
            return super.getForegroundInfo()
        }
    }
}
