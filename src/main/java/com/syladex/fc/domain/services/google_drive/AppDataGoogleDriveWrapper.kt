/*
 * Runs blocking Google Drive v3 calls against the app-data space and wraps each one in a Play
 * Services Task. Files are matched by name, by the appDataFolder parent alias and by the LXB MIME
 * type. The public async methods send private helpers to one shared single-thread executor, so the
 * helpers run one at a time in the order they were submitted. saveFile relies on getOrCreateFile
 * to supply a file id before it uploads content.
 */
package com.syladex.fc.domain.services.google_drive

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.api.client.http.AbstractInputStreamContent
import com.google.api.client.http.FileContent
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.FileList
import com.syladex.fc.domain.enums.files.FileType
import java.io.FileOutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class AppDataGoogleDriveWrapper(driveService: Drive) {
    /**
     * rootId does two jobs: it is the spaces value in every list call and the parent alias in
     * queries and in create.
     */
    private val mSourceFolder: RootFolder = RootFolder.APP_DATA_FOLDER
    private var mDriveService: Drive = driveService
    private val mMimeType: String? = FileType.LXB.mimeType
    /**
     * With one worker thread, a save submitted before a read always finishes before that read
     * starts.
     */
    private val mExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    enum class RootFolder(rootId: String) {
        APP_DATA_FOLDER("appDataFolder");

        var rootId: String

        init {
            this.rootId = rootId
        }
    }

    private fun queryFiles(): FileList? {
        return mDriveService.files().list().setSpaces(mSourceFolder.rootId).execute()
    }

    /**
     * getOrCreateFile runs first so that update has an id to attach the upload to. The result is
     * always true, and a Drive error throws, which fails the returned Task.
     */
    private fun saveFile(name: String, file: java.io.File): Boolean {
        val fileMetaData = getOrCreateFile(name)
        val mediaContent: AbstractInputStreamContent = FileContent(FileType.LXB.mimeType, file.absoluteFile)
        mDriveService.files().update(fileMetaData.id, null, mediaContent)
            .setFields("id,modifiedTime,size,md5Checksum").execute()
        return true
    }

    /**
     * Deletes only the entry that queryFile picks, the most recently modified match, and returns
     * false when nothing matches.
     */
    private fun removeFile(name: String): Boolean {
        val fileMetaData = queryFile(name)
        if (fileMetaData != null) {
            mDriveService.files().delete(fileMetaData.id).execute()
            return true
        }
        return false
    }

    /**
     * Returns the id of the first non-trashed folder with exactly this name, or null when the list
     * is null or empty.
     */
    private fun queryFolder(name: String): String? {
        // Escape single quotes for the Drive query syntax
        val parsedName: String = name.replace("'", "\\'")
        val query = "mimeType='application/vnd.google-apps.folder' and trashed=false and name='$parsedName'"
        val result = mDriveService.files().list().setSpaces(mSourceFolder.rootId).setQ(query)
            .execute()
        val resultList = result.files
        return if (resultList.isNullOrEmpty()) null else result.files!![0].id
    }

    /**
     * Reuses an existing match. Otherwise it creates a metadata-only entry with no content under
     * appDataFolder, and saveFile uploads the bytes afterwards.
     */
    private fun getOrCreateFile(name: String): File {
        val result: File? = queryFile(name)
        if (result != null) {
            return result
        }
        val fileInfo = File()
            .setParents(listOf(mSourceFolder.rootId))
            .setMimeType(mMimeType)
            .setName(name)
        return mDriveService.files().create(fileInfo)
            .execute()
    }

    private fun queryFile(name: String): File? {
        // Escape single quotes for the Drive query syntax
        val parsedName: String = name.replace("'", "\\'")
        val parentId: String = mSourceFolder.rootId
        // Folders are excluded and the type must equal the LXB MIME type, so a same-named file of
        // another type is never returned.
        val filter: String = "trashed = false and name = '$parsedName' and '$parentId' in parents " +
                "and mimeType != 'application/vnd.google-apps.folder' and mimeType = '$mMimeType'"
        val result = mDriveService.files().list()
            .setQ(filter)
            .setSpaces(mSourceFolder.rootId)
            .setFields("files(id,name,mimeType,size,parents)")
            .setPageSize(1)
            .setOrderBy("modifiedTime desc")
            .execute()
        val resultList = result.files
        return if (resultList.isNullOrEmpty()) null else resultList.first()
    }

    private fun readFile(name: String, file: java.io.File): Boolean {
        val fileMetaData = queryFile(name)
        if (fileMetaData != null) {
            // The stream opens only after a match is found, so the local file is left untouched
            // when the result is false. When a match exists, the file is truncated, and use closes
            // it even if the download throws.
            FileOutputStream(file).use { outputStream ->
                mDriveService.files()[fileMetaData.id]
                    .executeMediaAndDownloadTo(outputStream)
                return true
            }
        }
        return false
    }

    private fun queryFileSize(name: String, mimeType: String? = null): Long {
        val parsedName: String = name.replace("'", "\\'")
        // The MIME clause is added only when a type is given; with null, the filter checks only
        // trashed status, name and parent.
        val mimeSub: String = mimeType?.let { " and mimeType='$mimeType'" }.orEmpty()
        val filter: String = "trashed=false and name='$parsedName' and '${mSourceFolder.rootId}' in parents$mimeSub"
        val result = mDriveService.files().list()
            .setQ(filter)
            .setSpaces(mSourceFolder.rootId)
            .setFields("files(id,name,size,mimeType)")
            .setPageSize(1)
            .execute()
        // Returns 0 both when no file matches and when size is unset, so callers cannot tell the
        // two cases apart.
        return result.files?.firstOrNull()?.getSize() ?: 0L
    }


    private fun getFileSize(name: String): Long {
        // No MIME type is passed, so any non-trashed file with this name counts. With no ordering,
        // it is not defined which duplicate gets measured.
        return queryFileSize(name)
    }

    fun getOrCreateFileAsync(fileName: String): Task<File?> {
        // Each async method returns at once, and its Task completes with the helper's result, or
        // fails with the exception it threw.
        return Tasks.call(mExecutor, {
            getOrCreateFile(fileName)
        })
    }

    fun saveFileAsync(fileName: String, fileContent: java.io.File): Task<Boolean?> {
        return Tasks.call(mExecutor, {
            saveFile(fileName, fileContent)
        })
    }

    fun removeFileAsync(fileName: String): Task<Boolean?> {
        return Tasks.call(mExecutor, {
            removeFile(fileName)
        })
    }

    fun queryFileAsync(fileName: String): Task<File?> {
        return Tasks.call(mExecutor, {
            queryFile(fileName)
        })
    }

    fun readFileAsync(fileName: String, file: java.io.File): Task<Boolean> {
        return Tasks.call(mExecutor, {
            readFile(fileName, file)
        })
    }

    fun queryFilesAsync(): Task<FileList?> {
        return Tasks.call(mExecutor, {
            queryFiles()
        })
    }

    fun queryFolderAsync(folderName: String): Task<String?> {
        return Tasks.call(mExecutor, {
            queryFolder(folderName)
        })
    }

    fun getFileSizeAsync(fileName: String): Task<Long?> {
        return Tasks.call(mExecutor, {
            getFileSize(fileName)
        })
    }
}
