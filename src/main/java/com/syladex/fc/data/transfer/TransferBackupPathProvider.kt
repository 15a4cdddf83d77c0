/*
 * Lets the user pick a backup folder through the system document-tree picker and returns the
 * chosen tree as a TransferPathResult. act() launches the picker with request code 14. The host
 * activity must then forward its onActivityResult here. A matching OK result with a Uri is made
 * persistent with write access and passed to the listener. Any other request code, a cancel or a
 * missing Uri returns false, and nothing is reported.
 */
package com.syladex.fc.data.transfer

import H2.a_2
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import com.syladex.fc.data.PersistedUriHelper
import com.syladex.fc.data.TransferCommonHelper
import com.syladex.fc.infrastructure.helpers.files.enums.TransferMode
import com.syladex.fc.data.results.TransferPathResult
import com.syladex.fc.dialogs.DialogResultType
import com.syladex.fc.main.ISupportLanguageOperationActivity
import com.syladex.fc.preferences.PreferenceParams

class TransferBackupPathProvider(
    private val mParent: ISupportLanguageOperationActivity,
    private val preferences: PreferenceParams,
    private val mOnActionListener: OnTransferActionListener<TransferPathResult>
) : ITransferAction<TransferPathResult> {

    private fun requestFile() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true)
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        // Assignment replaces any flags set earlier. The persistable grant is requested so that
        // the later makeUriPersistedWithWritePermission call can keep access to the tree.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION

        intent.putExtra("android.provider.extra.PROMPT", "Allow Write Permission")
        // [BUILD_VERSION]
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val backupFilePath: String = TransferCommonHelper.getPath(TransferMode.BACKUP)
            if (a_2.a.o0(backupFilePath)) {
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(backupFilePath))
            }
        }
        // Set on every launch before the picker opens, whether or not the user later picks a
        // folder.
        preferences.setParam(PreferenceParams.Types.SKIP_ONE_AUTO_BACKUP, true)
        mParent.startActivityForResult(intent, 14)
    }

    fun act() {
        requestFile()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val pathUri = data?.data
        // All three conditions must hold. A cancelled picker still arrives here with requestCode
        // 14 and returns false without notifying the listener.
        return if (requestCode == 14 && resultCode == Activity.RESULT_OK && pathUri != null) {
            PersistedUriHelper.makeUriPersistedWithWritePermission(pathUri)
            val transferPathResult = TransferPathResult(DialogResultType.OK, TransferMode.BACKUP, pathUri)
            mOnActionListener.onAction(transferPathResult)
            true
        } else {
            false
        }
    }

    override fun showStandardResultToast(activity: Activity, result: TransferPathResult) {
    }
}
