/*
 * Wraps Google Drive file operations so that they act only on the app data space and on files of
 * the LXB MIME type. Each public method ending in Async passes mExecutor and a lambda to Tasks.c
 * and returns the Task it gets back. The lambda calls a blocking private helper. Most helpers
 * first find a file by name through queryFile, then download, delete or upload it. saveFile goes
 * through getOrCreateFile, so a Drive entry exists before its content is sent.
 */
package com.syladex.fc.data.gdrive

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.api.client.http.FileContent
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.FileList
import com.syladex.fc.data.path.FileType
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class AppDataGoogleDriveWrapper(driveService: Drive) {
    /**
     * rootId serves both as the Drive space name and as the parent id in queries and in file
     * creation.
     */
    enum class RootFolder(var rootId: String) {
        APP_DATA_FOLDER("appDataFolder")
    }

    private var mDriveService: Drive
    private val mExecutor: ExecutorService
    private val mMimeType: String
    private val mSourceFolder: RootFolder

    init {
        mExecutor = Executors.newSingleThreadExecutor()
        mDriveService = driveService
        mSourceFolder = RootFolder.APP_DATA_FOLDER
        // Fixed when the object is built; queryFile matches only this type, so a file with the
        // same name and any other type is never found.
        mMimeType = FileType.LXB.getMimeType()
    }

    fun getFileSizeAsync(fileName: String): Task<Long?> {
        return Tasks.c(
            mExecutor
        ) { getFileSize(fileName) }
    }

    fun getOrCreateFileAsync(fileName: String): Task<File?> {
        return Tasks.c(
            mExecutor
        ) { getOrCreateFile(fileName) }
    }

    fun queryFileAsync(fileName: String): Task<File?> {
        return Tasks.c(
            mExecutor
        ) { queryFile(fileName) }
    }

    fun queryFilesAsync(): Task<FileList?> {
        // Lists the whole space with no filter, so folders and other MIME types are included, and
        // it returns only the first page because nextPageToken is never followed.
        return Tasks.c(
            mExecutor
        ) { mDriveService.files().list().setSpaces(mSourceFolder.rootId).execute() }
    }

    fun queryFolderAsync(folderName: String): Task<String?> {
        return Tasks.c(
            mExecutor
        ) { queryFolder(folderName) }
    }

    fun readFileAsync(fileName: String, file: java.io.File): Task<Boolean?> {
        return Tasks.c(
            mExecutor
        ) { readFile(fileName, file) }
    }

    fun removeFileAsync(fileName: String): Task<Boolean?> {
        return Tasks.c(
            mExecutor
        ) { removeFile(fileName) }
    }

    fun saveFileAsync(fileName: String, fileContent: java.io.File): Task<Boolean?> {
        return Tasks.c(
            mExecutor
        ) { saveFile(fileName, fileContent) }
    }

    /**
     * Passes no MIME type, so the size lookup matches any type, unlike queryFile.
     */
    private fun getFileSize(fileName: String): Long {
        return queryFileSize(fileName, null)
    }

    private fun getOrCreateFile(fileName: String): File {
        // Reuses the newest matching file when there is one; otherwise it creates an empty
        // metadata entry in appDataFolder, and saveFile uploads the content afterwards.
        val file = queryFile(fileName)
        if (file != null) {
            return file
        }
        val fileMetadata: File = File()
            .setParents(listOf<String>(mSourceFolder.rootId))
            .setMimeType(mMimeType)
            .setName(fileName)
        return mDriveService.files().create(fileMetadata).execute()
    }

    private fun queryFile(fileName: String): File? {
        // Escapes quotes so the name stays inside the quoted query literal; for example, it's.lxb
        // becomes it\'s.lxb.
        val safeName = fileName.replace("'", "\\'")
        val queryBuf: StringBuilder = StringBuilder()
        queryBuf.append("trashed = false")
        queryBuf.append(" and name = '" + safeName + "'")
        queryBuf.append(" and '" + mSourceFolder.rootId + "' in parents")
        queryBuf.append(" and mimeType != 'application/vnd.google-apps.folder'")
        queryBuf.append(" and mimeType = '" + mMimeType + "'")
        val result = mDriveService.files().list()
            .setQ(queryBuf.toString())
            .setSpaces(mSourceFolder.rootId)
            .setFields("files(id,name,mimeType,size,parents)")
            .setPageSize(1)
            .setOrderBy("modifiedTime desc")
            .execute()
        val files = result.getFiles()
        return if (files.isNullOrEmpty()) null else files.get(0)
    }

    private fun queryFileSize(fileName: String, mimeType: String? = null): Long {
        val safeName = fileName.replace("'", "\\'")
        // The MIME filter is added only when mimeType is non-null; getFileSize always passes null.
        val mimeClause = if (mimeType == null) "" else " and mimeType='$mimeType'"
        val query = "trashed=false and name='$safeName' and '${mSourceFolder.rootId}' in parents$mimeClause"
        val result = mDriveService.files().list()
            .setQ(query)
            .setSpaces(mSourceFolder.rootId)
            .setFields("files(id,name,size,mimeType)")
            .setPageSize(1)
            .execute()
        // Returns 0 both when nothing matches and when Drive reports no size, so callers cannot
        // tell these cases apart.
        return result.getFiles()?.firstOrNull()?.size ?: 0
    }

    private fun queryFolder(folderName: String): String? {
        val safeName = folderName.replace("'", "\\'")
        // No parent or MIME type filter on names beyond the folder type; this returns the id of
        // the first matching folder in the space, or null.
        val result: FileList = mDriveService.files().list()
            .setSpaces(mSourceFolder.rootId)
            .setQ("mimeType='application/vnd.google-apps.folder' and trashed=false and name='" + safeName + "'")
            .execute()
        return if (result.getFiles().isNullOrEmpty()) null else result.getFiles().get(0).getId()
    }

    @Throws(IOException::class)
    private fun readFile(fileName: String, file: java.io.File): Boolean {
        val remote = queryFile(fileName)
        if (remote == null) {
            return false
        }
        // Opening the stream truncates the local file before the download starts; use closes it
        // even if the download throws, and the IOException reaches the Task.
        FileOutputStream(file).use { out -> mDriveService.files().get(remote.getId()).executeMediaAndDownloadTo(out) }
        return true
    }

    @Throws(IOException::class)
    private fun removeFile(fileName: String): Boolean {
        // Deletes only the newest match; older files with the same name stay.
        val remote = queryFile(fileName)
        if (remote != null) {
            mDriveService.files().delete(remote.getId()).execute()
            return true
        }
        return false
    }

    @Throws(IOException::class)
    private fun saveFile(fileName: String, fileContent: java.io.File): Boolean {
        val remote = getOrCreateFile(fileName)
        val mediaContent: FileContent = FileContent(FileType.LXB.getMimeType(), fileContent.getAbsoluteFile())
        // The content is uploaded as media on the existing id; the requested fields are not read,
        // and any failure throws rather than returning false.
        mDriveService.files().update(remote.getId(), null, mediaContent).setFields("id,modifiedTime,size,md5Checksum").execute()
        return true
    }
}
