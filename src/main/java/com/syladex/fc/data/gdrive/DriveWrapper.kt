/*
 * Stores, finds, downloads and deletes LXB-typed files in the Drive appDataFolder space. Each
 * public Async method runs its private blocking counterpart on one shared single-thread executor,
 * so calls from one wrapper run in submission order. Each returns a Task that fails if Drive
 * throws. saveFile, readFile and removeFile all locate files first through queryFile, by exact
 * name and parent.
 */
package com.syladex.fc.data.gdrive

import com.syladex.fc.helpers.Helper

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.api.client.http.FileContent
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.FileList
import com.syladex.fc.data.path.FileType

import java.io.FileOutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class DriveWrapper(private var mDriveService: Drive) {
    private val mSourceFolder: RootFolder = RootFolder.APP_DATA_FOLDER
    private val mExecutor: ExecutorService
    private val mMimeType: String

    /**
     * Creates only metadata with no content, and saveFile uploads the bytes afterwards. A file
     * that already has this name and parent is returned instead, so repeated saves keep updating
     * one file.
     */
    private fun createFile(fileName: String, parentFolderId: String = mSourceFolder.rootId): File {
        // Reuse the file if it already exists in the folder
        queryFile(fileName, parentFolderId)?.let { return it }

        val metaData  = File().setParents(listOf(getParentFolder(parentFolderId))).setMimeType(mMimeType).setName(fileName)
        return mDriveService.files().create(metaData).execute()
    }

    private fun createFileAsync(
        fileName: String,
        parentFolderId: String = mSourceFolder.rootId
    ): Task<File> {
        return Tasks.call(
            mExecutor
        ) { createFile(fileName, parentFolderId) }
    }

    /**
     * A null or empty id falls back to the appDataFolder root id.
     */
    private fun getParentFolder(parentFolderId: String?):String {
        return if(Helper.isNotNullOrEmpty(parentFolderId)) parentFolderId!! else mSourceFolder.rootId
    }

    /**
     * Backslashes are escaped before quotes, so the escape added for a quote is not doubled. For
     * example, a'b becomes a\'b inside the query. Returns the first match or null.
     */
    private fun queryFile(fileName: String, parentFolderId: String? = mSourceFolder.rootId): File? {
        //отфильтрованный запрос по папке
        val queue = StringBuilder("trashed=false and ")
            .append("name='")
            .append(fileName.replace("\\", "\\\\").replace("'", "\\'"))
            .append("' and '")
            .append(getParentFolder(parentFolderId))
            .append("' in parents ")
            .toString()

        val result = mDriveService.files().list()
            .setQ("mimeType='$mMimeType'")
            .setSpaces(mSourceFolder.rootId)
            .setQ("mimeType='$mMimeType' and $queue")
            .execute()
        val files = result.files
        return if(Helper.isNullOrEmpty(files)) null else files.first()
    }

    fun queryFileAsync(
        fileName: String,
        parentFolderId: String? = mSourceFolder.rootId
    ): Task<File> {
        //отфильтрованный Task по папке
        return Tasks.call(mExecutor
        ) { queryFile(fileName, parentFolderId) }
    }

    fun queryFilesAsync(): Task<FileList> {
        return Tasks.call(
            mExecutor
        ) {
            // NB.: Returns only files in the "appDataFolder" created by this app
            mDriveService.files().list()
                .setSpaces(mSourceFolder.rootId)
                .execute()
        }
    }

    /**
     * Matches by folder MIME type and name only, not by parent, and returns the first id or null.
     */
    private fun queryFolder(folderName: String): String? {
        val result: FileList = mDriveService.files().list()
            .setSpaces(mSourceFolder.rootId)
            .setQ("mimeType='application/vnd.google-apps.folder' and trashed=false and name='${folderName.replace("\\", "\\\\").replace("'", "\\'")}'")
            .execute()
        return if (Helper.isNullOrEmpty(result.files)) null else result.files[0].id
    }

    fun queryFolderAsync(folderName: String): Task<String> {
        return Tasks.call(mExecutor
        ) { queryFolder(folderName) }
    }

    /**
     * Searches the root only. A match truncates the local file and fills it with the downloaded
     * content. With no match, the method returns false and leaves the local file untouched.
     */
    private fun readFile(fileName: String, file: java.io.File): Boolean {
        queryFile(fileName)?.let { fileMetadata ->
            FileOutputStream(file).use { stream ->
                mDriveService.files().get(fileMetadata.id)
                    .executeMediaAndDownloadTo(stream)
            }

            return true
        }

        return false
    }

    fun readFileAsync(fileName: String, file: java.io.File): Task<Boolean> {
        return Tasks.call(mExecutor
        ) { readFile(fileName, file) }
    }

    /**
     * files().delete removes the first match permanently instead of trashing it.
     */
    private fun removeFile(fileName: String): Boolean {
        queryFile(fileName)?.let { fileMetadata ->
            mDriveService.files().delete(fileMetadata.id).execute()
            return true
        }
        return false
    }

    fun removeFileAsync(fileName: String): Task<Boolean> {
        return Tasks.call(mExecutor
        ) { removeFile(fileName) }
    }

    /**
     * Runs in two steps. createFile finds or creates the entry, then update uploads fileContent
     * under that id with the LXB type. The result is true whenever nothing throws.
     */
    private fun saveFile(fileName: String, fileContent: java.io.File): Boolean {
        val metadata = createFile(fileName)

        val contentMetadata = File()
            .setName(metadata.name)
            .setParents(metadata.parents)
            .setSpaces(metadata.spaces)

        contentMetadata?.let {
            val mediaContent = FileContent(FileType.LXB.mimeType, fileContent.absoluteFile)
            mDriveService.files().update(metadata.id, it, mediaContent).execute()
        }

        return true
    }

    fun saveFileAsync(fileName: String, fileContent: java.io.File): Task<Boolean> {
        return Tasks.call(mExecutor
        ) { saveFile(fileName, fileContent) }
    }

    /**
     * rootId is used both as the spaces value and as the parent alias in queries and new files.
     */
    enum class RootFolder(var rootId: String) {
        DRIVE("drive"),
        APP_DATA_FOLDER("appDataFolder")
    }

    init {
        mExecutor = Executors.newSingleThreadExecutor()
        mMimeType = FileType.LXB.mimeType
    }
}
