/*
 * Treats being able to open a content URI for reading as the test for whether the file exists.
 */
package com.syladex.fc.data

import android.content.Context
import android.net.Uri
import com.syladex.fc.main.GlobalContextProvider
import app.util2.Logger
object FileDescriptorHelper {
    fun isFileExist (
        uri: Uri,
        context: Context = GlobalContextProvider.getInstance().context):
            Boolean
    {
        var result = false
        try {
            // A missing file or denied access throws, which is logged and leaves the result false.
            // The descriptor is closed at once because only whether it opened matters.
            val fd = context.contentResolver.openFileDescriptor(uri, "r");
            fd?.let {
                result = true;
                it.close()
            }
        } catch (ex: Exception) {
            Logger.logError("FileDescriptorHelper::isFileExist", ex)
        }
        return result
    }
}
