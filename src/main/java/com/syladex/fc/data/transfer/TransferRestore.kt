/*
 * Restores a whole database from a backup file in two activity round trips. act() opens the
 * document picker with request code 12. When onActivityResult receives an OK result with a Uri,
 * runRestore checks that the file resolves to FileType.LXB and starts ImportActivity with request
 * code 803 and WHOLE_DB_IMPORT set. The host must forward that second result too, and
 * handleRestoreResult turns it into a TransferImpExpResult for the listener. A file that does not
 * resolve as LXB is reported to the listener as an ERROR result instead.
 */
package com.syladex.fc.data.transfer

import H2.a_2
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import com.syladex.fc.R
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.data.TransferCommonHelper
import com.syladex.fc.infrastructure.helpers.files.enums.TransferMode
import com.syladex.fc.data.UriResolver
import com.syladex.fc.data.path.FileType
import com.syladex.fc.data.results.TransferImpExpResult
import com.syladex.fc.dialogs.DialogResultType
import com.syladex.fc.importing.view.ImportActivity
import com.syladex.fc.main.ISupportLanguageOperationActivity
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.preferences.PreferenceParams

class TransferRestore(
    private val parent: ISupportLanguageOperationActivity,
    private val preferences: PreferenceParams,
    private val actionListener: OnTransferActionListener<TransferImpExpResult>
) : ITransferAction<TransferImpExpResult> {

    companion object {
        /**
         * Any result code missing from this map is treated as CANCEL by handleRestoreResult.
         */
        private val activityResultToExportResultType: Map<Int, DialogResultType> = mapOf(
            Activity.RESULT_OK to DialogResultType.OK,
            Activity.RESULT_CANCELED to DialogResultType.CANCEL
        )
    }

    /**
     * Used when the picked file cannot be resolved or is not an LXB backup; only the type and mode
     * are given.
     */
    private fun generateFaultResult() : TransferImpExpResult{
        return TransferImpExpResult(DialogResultType.ERROR, TransferMode.IMPORT)
    }

    private fun handleRestoreResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (803 == requestCode) {
            // Example: RESULT_OK with ERROR_MESSAGE "disk full" and BASE_ID [3] yields type ERROR,
            // error "disk full" and a list holding base 3. The error extra overrides the mapped
            // type, while base ids are still loaded on RESULT_OK.
            var transferImpExpResult: DialogResultType = activityResultToExportResultType[resultCode] ?: DialogResultType.CANCEL
            val baseList = mutableListOf<IBase>()
            val errorMessage = if (data != null && data.hasExtra("ERROR_MESSAGE")) {
                transferImpExpResult = DialogResultType.ERROR
                data.getStringExtra("ERROR_MESSAGE")
            } else {
                null
            }
            if (resultCode == Activity.RESULT_OK && data != null) {
                data.getIntegerArrayListExtra("BASE_ID")?.forEach {
                    // Asserts that the application instance exists; each id is looked up in the
                    // entire database list.
                    val iBase: IBase = MainApplication.application!!.dataBaseList.entireDataBase.getBaseById(it)
                    baseList.add(iBase)
                }
            }
            val transferImportResult = TransferImpExpResult(transferImpExpResult, TransferMode.IMPORT, baseList, errorMessage)
            actionListener.onAction(transferImportResult)
            // Returns true for every 803 result, including cancels, so the host stops offering it
            // to other actions.
            return true
        }
        return false
    }

    private fun requestFile() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true)
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        // Only a read grant is requested, since the picked file is only read during import.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val backupFolderPath: String = TransferCommonHelper.getPath(TransferMode.RESTORE)

        // [BUILD_VERSION]
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (a_2.a.o0(backupFolderPath)) {
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(backupFolderPath))
            }
        }
        // We can only choose from .lxb files
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        // [BUILD_VERSION]
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf(FileType.LXB.mimeType))
        }
        preferences.setParam(PreferenceParams.Types.SKIP_ONE_AUTO_BACKUP, true)
        parent.startActivityForResult(intent, 12)
    }

    private fun runRestore(data: Intent?): Boolean {
        if(data != null){
            val pathUri = data.data
            if (pathUri != null) {
                val pathInformation = UriResolver(parent).getFileInformation(pathUri)
                // A null pathInformation also fails this check and falls into the fault branch.
                if (pathInformation?.fileType == FileType.LXB) {
                    val intent = Intent(parent.activity, ImportActivity::class.java)
                    intent.putExtra("FILENAME", pathInformation.fileName)
                    intent.putExtra("FILE_INFORMATION", pathInformation)
                    intent.putExtra("WHOLE_DB_IMPORT", true)
                    // FILE_INFORMATION carries the resolved information object itself, so its type
                    // must be storable in an Intent extra.
                    parent.startActivityForResult(intent, 803)
                    return true
                } else {
                    actionListener.onAction(generateFaultResult())
                }
            }
        }
        return false
    }

    fun act() {
        requestFile()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // The import result is checked first. Code 803 is always consumed there, so only other
        // codes reach the picker check.
        if(handleRestoreResult(requestCode, resultCode, data))
            return true

        // A cancelled picker or a missing Uri returns false without any listener call.
        return if (requestCode == 12 && resultCode == Activity.RESULT_OK && data?.data != null) {
            runRestore(data)
        } else
            false
    }

    override fun showStandardResultToast(activity: Activity, result: TransferImpExpResult) {
        // Only OK and ERROR produce a toast; CANCEL and any other type show nothing.
        when(result.resultType){
            DialogResultType.OK ->{ TransferViewHelper.prepareAndShowToast(activity, R.string.toast_message_to_finish_restore_operation) }
            DialogResultType.ERROR -> { TransferViewHelper.prepareAndShowErrorToast(activity, R.string.toast_message_restore_error, result) }
            else -> {}
        }
    }
}
