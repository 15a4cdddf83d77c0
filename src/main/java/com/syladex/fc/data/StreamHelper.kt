/*
 * Opens input and output streams for documents through the application's content resolver. An
 * IOException is logged and turned into null, so callers must handle a null stream and close any
 * stream they get. For virtual files, which have no raw byte stream, the FileInformation overload
 * asks the provider for another stream type.
 */
package com.syladex.fc.data

import androidx.documentfile.provider.DocumentFile
import com.syladex.fc.main.application.MainApplication
import app.util2.Logger
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object StreamHelper {
    fun getInputStream(documentFile: DocumentFile): InputStream? {
        val contentResolver = MainApplication.getContext().contentResolver
        return try {
            contentResolver.openInputStream(documentFile.uri)
        } catch (ex: IOException) {
            Logger.logError("StreamHelper::getInputStream", ex)
            null
        }
    }

    fun getOutputStream(file: DocumentFile): OutputStream? {
        val contentResolver = MainApplication.getContext().contentResolver
        return try {
            contentResolver.openOutputStream(file.uri)
        } catch (ex: IOException) {
            Logger.logError("StreamHelper::getOutputStream", ex)
            null
        }
    }

    fun getInputStream(fileInformation: FileInformation): InputStream? {
        val contentResolver = MainApplication.getContext().contentResolver
        return try {
            if( !fileInformation.isVirtualFile ) {
                contentResolver.openInputStream(fileInformation.uri)
            } else {
                val mimeType = fileInformation.fileType.mimeType
                val streamTypes = contentResolver.getStreamTypes(fileInformation.uri, "*/*")
                if( !streamTypes.isNullOrEmpty() ) {
                    val afd = contentResolver.openTypedAssetFileDescriptor(fileInformation.uri, streamTypes[0], null)
                    afd!!.createInputStream()
                }
                else null
            }
        } catch (ex: IOException) {
            Logger.logError("StreamHelper::getInputStream", ex)
            null
        }
    }
}
