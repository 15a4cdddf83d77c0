/*
 * Drives the export flow: an optional explanatory popup, a storage-access hint, a folder picker,
 * then a file-name dialog that produces the TransferImpExpResult. act() records the category ids
 * and shows the popup unless the user opted out. After that, requestPathWrapper shows the hint
 * before requestPath launches the tree picker with request code 10. The host forwards the picker
 * result to onActivityResult, which saves the folder and opens SyladexSelectExportFileNameDialog
 * with the recorded ids; that dialog's result goes straight to the listener.
 * mCategoriesIdsForExport is the state shared between act() and the later dialog.
 */
package com.syladex.fc.data.transfer

import H2.a_2
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import com.syladex.fc.R
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.data.TransferCommonHelper
import com.syladex.fc.infrastructure.helpers.files.enums.TransferMode
import com.syladex.fc.data.UriResolver
import com.syladex.fc.data.results.TransferImpExpResult
import com.syladex.fc.dialogs.BaseDialogBuilder
import com.syladex.fc.dialogs.DialogResultType
import com.syladex.fc.dialogs.SyladexPopupDialog
import com.syladex.fc.dialogs.SyladexSelectExportFileNameDialog
import com.syladex.fc.helpers.ActivityHelper
import com.syladex.fc.main.ISupportLanguageOperationActivity
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.preferences.PreferenceParams

class TransferExport(
    private val mParent: ISupportLanguageOperationActivity,
    private val preferences: PreferenceParams,
    private val mOnActionListener: OnTransferActionListener<TransferImpExpResult>
) : ITransferAction<TransferImpExpResult> {

    companion object {
        private val activityResultToExportResultType: Map<Int, DialogResultType> = mapOf(
            Activity.RESULT_OK to DialogResultType.OK,
            Activity.RESULT_CANCELED to DialogResultType.CANCEL
        )
    }

    /**
     * Filled by act() and read when the export dialog opens. It is cleared on every act(), so ids
     * from a previous export never carry over.
     */
    private val mCategoriesIdsForExport = mutableListOf<Int>()

    private fun handleImportResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (12 == requestCode) {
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
                    val iBase: IBase = MainApplication.application!!.dataBaseList.entireDataBase.getBaseById(it)
                    baseList.add(iBase)
                }
            }
            val transferImportResult = TransferImpExpResult(transferImpExpResult, TransferMode.IMPORT, baseList, errorMessage)
            mOnActionListener.onAction(transferImportResult)
            return true
        }
        return false
    }

    private fun requestPath() {
        // request folder
        val sdCardFolderPath: String = TransferCommonHelper.getPath(TransferMode.EXPORT)
        val intent1 = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        intent1.apply {
            putExtra("android.content.extra.SHOW_ADVANCED", true)
            putExtra(Intent.EXTRA_LOCAL_ONLY, true)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        intent1.putExtra("android.provider.extra.PROMPT", "Allow Write Permission")
        // [BUILD_VERSION]
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && a_2.a.o0(sdCardFolderPath)) {
            intent1.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(sdCardFolderPath))
        }
        // Set before the picker opens, regardless of whether a folder is eventually chosen.
        preferences.setParam(PreferenceParams.Types.SKIP_ONE_AUTO_BACKUP, true)
        mParent.startActivityForResult(intent1, 10)
    }

    private fun requestPathWrapper() {
        // The picker launches from the hint dialog's callback, so nothing is requested until that
        // hint calls back.
        ActivityHelper.showSAFWarningDialogHint(mParent.activity) {
            requestPath()
        }
    }

    private fun runExportDialog(uri: Uri) {
        // If the Uri cannot be resolved to path information, the flow ends silently, with no
        // dialog and no listener call.
        val pathInformation = UriResolver(mParent).getPathInformation(uri) ?: return
        // Passes the dialog result to the listener unchanged, asserting it is non-null, so a null
        // result from the dialog would throw.
        SyladexSelectExportFileNameDialog.Builder(mParent, TransferMode.EXPORT)
            .setCategoryListForExport(mCategoriesIdsForExport)
            .setPathInformation(pathInformation)
            .setOnResultListener { result -> mOnActionListener.onAction(result!!) }
            .show()
    }

    fun act(categories: List<Int>) {
        mCategoriesIdsForExport.clear()
        // Categories are copied only when a_2.a.p0 accepts the list; otherwise the export proceeds
        // with an empty id list.
        if (a_2.a.p0(categories)) {
            mCategoriesIdsForExport.addAll(categories)
        }
        val preferenceParams: PreferenceParams = PreferenceParams.getInstance()
        // When the opt-out flag is unset, the explanation popup comes first and its positive
        // callback continues the flow. Once the flag is set, the flow goes straight to the hint
        // and the picker.
        if (preferenceParams.getParam(PreferenceParams.Types.NOT_SHOW_MESSAGE_FOR_EXPORT_FILE_BROWSER, false).not()) {
            SyladexPopupDialog.Builder(mParent.activity)
                .content(mParent.localizer.m(R.string.message_to_explain_export_dialog))
                .neverShowCheckBox(true)
                .onPositive(object : BaseDialogBuilder.OnDialogClickListener<SyladexPopupDialog.DialogResult> {
                    override fun onClick(dialog: Dialog, resultObject: SyladexPopupDialog.DialogResult) {
                        // The opt-out is stored only when the result is OK and the never-show box
                        // was ticked.
                        if (resultObject.result == SyladexPopupDialog.DialogClickResultEnum.OK) {
                            if (resultObject.notShowThisMessage) {
                                preferenceParams.setParam(PreferenceParams.Types.NOT_SHOW_MESSAGE_FOR_EXPORT_FILE_BROWSER, true)
                            }
                        }
                        // Runs for every result delivered to this callback, so the picker still
                        // follows even when the opt-out is not saved.
                        requestPathWrapper()
                    }
                })
                .build()
                .show()
        } else {
            requestPathWrapper()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val pathUri = data?.data
        return if (requestCode == 10 && resultCode == Activity.RESULT_OK && pathUri != null) {
            // Stores the chosen folder under EXPORT, the same mode requestPath reads its starting
            // folder from, before the file-name dialog opens.
            TransferCommonHelper.setPath(TransferMode.EXPORT, pathUri)
            runExportDialog(pathUri,)
            true
        } else
            false
    }

    override fun showStandardResultToast(activity: Activity, result: TransferImpExpResult) {
        // Only OK and ERROR produce a toast; CANCEL and any other type show nothing.
        when(result.resultType){
            DialogResultType.OK ->{ TransferViewHelper.prepareAndShowToast(activity, R.string.toast_message_to_finish_export_operation) }
            DialogResultType.ERROR -> { TransferViewHelper.prepareAndShowErrorToast(activity, R.string.toast_message_export_error, result) }
            else -> {}
        }
    }
}
