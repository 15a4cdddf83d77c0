/*
 * Checks an Intent returned to the parent and, when it points to a supported spreadsheet-type
 * file, starts ImportActivity in local-file mode. The intent's declared MIME type is screened
 * first. The file is then resolved through the application's uri resolver, and its detected type
 * is checked again, so both must be CSV, XLSX, XLS or LXF. Returns true only when the import
 * activity was launched.
 */
package com.syladex.fc.data.transfer

import android.content.Intent

import com.syladex.fc.data.FileInformation
import com.syladex.fc.data.path.FileType
import com.syladex.fc.importing.view.ImportActivity
import com.syladex.fc.main.ISupportLanguageOperationActivity
import com.syladex.fc.main.application.MainApplication

object TransferPresenterHelper {

    /**
     * The comparison ignores case, so a MIME type from the intent in a different case still
     * matches.
     */
    private fun inList(str: String): Boolean =
        listOf(FileType.CSV, FileType.XLSX, FileType.XLS, FileType.LXF)
            .any { it.mimeType.equals(str, ignoreCase = true) }

    fun checkImportActivity(data: Intent?, parent: ISupportLanguageOperationActivity): Boolean {
        // Assumes the application context is MainApplication; any other class throws
        // ClassCastException here.
        val uriResolver = (parent.activity.applicationContext as MainApplication)
            .generalProvider.infrastructureProvider.helpers.uriResolver
        // A null intent, data uri or type each fall through to the final false.
        data?.let { intent ->
            val uri = intent.data
            val fileType = intent.type
            uri?.let {
                fileType?.let {
                    if (inList(fileType)) {
                        var fileInformation: FileInformation? = uriResolver.getFileInformation(uri)
                        // Re-checks the resolver's detected type, which can differ from the MIME
                        // type the intent declared. A null fileInformation fails the test, and the
                        // explicit null check smart-casts it for the constructor below.
                        if (listOf(FileType.CSV, FileType.XLSX, FileType.XLS, FileType.LXF)
                                .contains(fileInformation?.fileType) && fileInformation != null) {

                            val activityIntent = Intent(parent.activity, ImportActivity::class.java)
                            activityIntent.putExtra("IMPORT_MODE", ImportActivity.IMPORT_MODE.LOCAL_FILE.id)
                            activityIntent.putExtra("INPUT_DATA", ImportInput.LocalFile(fileInformation, false))
                            parent.startActivityForResult(activityIntent, 12)
                            return true
                        }
                    }
                }
            }
        }

        return false
    }
}
