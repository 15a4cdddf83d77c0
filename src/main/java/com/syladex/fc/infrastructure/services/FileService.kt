/*
 * Wraps file operations on the app's cache and internal directories, both taken from the injected
 * PathHelper, and reports outcomes as Success or FailureResult values instead of throwing.
 * Creation methods return the File inside Success, while writes and folder deletion return
 * Success(Unit). The delete methods return nothing and only log errors. The Uri overloads take the
 * Uri's path, wrap it in a File and delegate to the File overloads, so they work only with Uris
 * whose path is a local file path.
 */
package com.syladex.fc.infrastructure.services

import android.net.Uri
import com.syladex.fc.domain.interfaces.PathHelper
import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Logger
import app.util2.Result
import app.util2.Success
import java.io.File
import java.io.FileOutputStream

class FileService(
    private val _pathHelper: PathHelper,
    log: Logger
) {
    private val _log: Logger = log

    fun createCacheFile(filename: String): Result {
        return createCacheFile(filename, null)
    }

    fun createCacheFile(filename: String, ext: String?): Result {
        return try {
            // A null suffix makes createTempFile use ".tmp", and a null cachePath makes it fall
            // back to the system temp directory. A filename shorter than three characters makes it
            // throw IllegalArgumentException, which ends up as a FailureResult.
            val tempFile: File = File.createTempFile(filename, ext, _pathHelper.cachePath)
            Success(tempFile)
        } catch (e: Exception) {
            _log.error(e.message.toString(), e)
            FailureResult(ErrorDetails(e.message.toString(), e))
        }
    }

    fun deleteFile(file: File?) {
        if (file != null) {
            try {
                // The Boolean result of delete is not checked; only thrown exceptions are logged.
                file.delete()
            } catch (e: Exception) {
                _log.error(e.message.toString(), e)
            }
        }
    }

    fun deleteFile(uri: Uri?) {
        if (uri != null) {
            try {
                val path: String? = uri.path
                if (path != null) {
                    val file = File(path)
                    deleteFile(file)
                }
            } catch (e: Exception) {
                _log.error(e.message.toString(), e)
            }
        }
    }

    fun isFileInCache(file: File): Boolean {
        return try {
            val cacheDir = _pathHelper.cachePath?.canonicalFile
            val file = file.canonicalFile
            // Both sides are canonicalized first so that symlinks and ".." segments are resolved
            // before the prefix test; e.g. cache /data/cache and file /data/cache/x/../a.tmp
            // become /data/cache/a.tmp and match.
            if (cacheDir != null && file.path.startsWith(cacheDir.path))
                true
            else
                false
        } catch (e: Exception) {
            _log.error(e.message.toString(), e)
            false
        }
    }

    fun isFileInCache(fileUri: Uri): Boolean {
        return try {
            val fileUrlPath = fileUri.path
            if (fileUrlPath != null) {
                isFileInCache(File(fileUrlPath))
            }
            else
                false
        } catch (e: Exception) {
            _log.error(e.message.toString(), e)
            false
        }
    }

    fun writeBytes(file: File, data: ByteArray): Result {
        return try {
            // FileOutputStream truncates an existing file before writing, and use closes the
            // stream even if write throws. Unlike the other methods, this failure is not logged.
            FileOutputStream(file).use { out ->
                out.write(data)
            }
            Success(Unit)
        } catch (e: Exception) {
            FailureResult(ErrorDetails("Failed to write file: ${e.message}", e))
        }
    }

    fun deleteAppFolder(folder: String): Result {
        return try {
            val file = File(_pathHelper.internalPath, folder)
            if (file.exists()) {
                // Success here means only that no exception was thrown, since the Boolean from
                // deleteRecursively is not inspected; a missing folder also yields Success.
                file.deleteRecursively()
            }
            Success(Unit)
        } catch (e: Exception) {
            _log.error(e.message.toString(), e)
            FailureResult(ErrorDetails(e.message.toString(), e))
        }
    }

    fun createAppFile(filename: String, parentPath: String? = null): Result {
        return try {
            val baseDir = if (parentPath != null) {
                // mkdirs is harmless when the folder already exists, and if it cannot create it,
                // createNewFile below throws instead.
                File(_pathHelper.internalPath, parentPath).also { it.mkdirs() }  // Create folder if needed
            } else {
                _pathHelper.internalPath
            }

            val file = File(baseDir, filename)
            // createNewFile returns false rather than throwing when the file exists, so an
            // existing file is returned with its contents untouched.
            file.createNewFile()
            Success(file)
        } catch (e: Exception) {
            _log.error(e.message.toString(), e)
            FailureResult(ErrorDetails(e.message.toString(), e))
        }
    }

}
