/*
 * Decides whether an incoming Intent carries an importable file and, if so, opens ImportActivity
 * for it. A file must pass two filters: the Intent's MIME type must be the wildcard or in
 * IMPORT_MIME_TYPES, and the file type that the application's UriResolver reports must be CSV,
 * XLSX, XLS or LXF. After launching the import, the Intent's data and type are cleared and it is
 * set back on the activity, so later reads of that Intent no longer show the file.
 */
package com.syladex.fc.presentation.features.main.helpers

import android.content.Intent
import com.syladex.fc.domain.entities.files.ImportInput
import com.syladex.fc.domain.enums.files.FileType
import com.syladex.fc.domain.interfaces.UriResolver
import com.syladex.fc.infrastructure.helpers.files.value_objects.FileInformation
import com.syladex.fc.presentation.core.interfaces.ISupportLanguageOperationActivity
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.features.word_importing.view.ImportActivity
import com.syladex.fc.presentation.enums.ActivityRequestCodes

object TransferPresenterHelper {
    /**
     * The generic application/octet-stream passes here, so such files are accepted or rejected
     * only by the detected file type in checkImportActivity.
     */
    private val IMPORT_MIME_TYPES: Set<String> = setOf(FileType.CSV.mimeType, "text/comma-separated-values", "application/csv", FileType.XLS.mimeType, FileType.XLSX.mimeType, FileType.LXF.mimeType, "application/octet-stream")

    // Accepts the wildcard type or any of the supported import MIME types, ignoring case
    private fun inList(str: String): Boolean {
        if (str.equals("*/*", ignoreCase = true)) return true
        if (IMPORT_MIME_TYPES.isEmpty()) return false
        for (mime: String? in IMPORT_MIME_TYPES) {
            if (mime.equals(str, ignoreCase = true)) return true
        }
        return false
    }

    fun checkImportActivity(data: Intent?, parent: ISupportLanguageOperationActivity): Boolean {
        // Requires the application context to be a MainApplication; otherwise the cast throws.
        val uriResolver: UriResolver = (parent.getActivity().getApplicationContext() as MainApplication).provider.infrastructure.helpers.uriResolver
        var importedFile = false
        if (data != null && data.getData() != null && data.getType() != null && inList(data.getType()!!)) {
            val fileResult: FileInformation = uriResolver.getFileInformation(data.getData()!!)
            if (listOf<FileType?>(FileType.CSV, FileType.XLSX, FileType.XLS, FileType.LXF).contains(fileResult.fileType)) {
                importedFile = true
                val i = Intent(parent.getActivity(), ImportActivity::class.java)
                i.putExtra("IMPORT_MODE", ImportActivity.IMPORT_MODE.LOCAL_FILE.id)
                i.putExtra("INPUT_DATA", ImportInput.LocalFile(fileResult, false))
                // The parent receives the outcome under IMPORT_DIALOG_REQUEST_CODE.
                parent.startActivityForResult(i, ActivityRequestCodes.IMPORT_DIALOG_REQUEST_CODE)
                data.setAction(Intent.ACTION_MAIN)
                data.setData(null)
                data.setType(null)
                parent.getActivity().setIntent(data)
            }
        }
        // True only when ImportActivity was started; a MIME match whose detected file type is
        // unsupported returns false and leaves the Intent unchanged.
        return importedFile
    }
}
