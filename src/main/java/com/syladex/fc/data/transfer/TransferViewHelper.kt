/*
 * Shows the toasts and the popup used to report transfer outcomes, with messages looked up by
 * resource id through e_2.c().
 */
package com.syladex.fc.data.transfer

import H2.a_2
import H2.e_2
import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.syladex.fc.data.results.TransferResult
import com.syladex.fc.dialogs.SyladexPopupDialog
import com.syladex.fc.dialogs.SyladexToast

object TransferViewHelper {
    fun prepareAndShowErrorToast(context: Context, stringId: Int, result: TransferResult?=null) {
        var errorMessage = e_2.c().d(stringId)
        result?.apply {
            // Appends the result's error after a blank line only when a_2.a.k0(error) is false and
            // the error differs from the looked-up text. For example, "Restore failed" plus "Bad
            // file" gives "Restore failed\n\nBad file", while an identical error is not shown
            // twice.
            if(!a_2.a.k0(error) && error != errorMessage)
                errorMessage  += "\n\n${error}"
        }
        SyladexToast.makeText(context, errorMessage, Toast.LENGTH_SHORT, SyladexToast.MessageType.ERROR).show()
    }

    fun prepareAndShowToast(context: Context, stringId: Int) {
        SyladexToast.makeText(context,
            e_2.c().d(stringId),
            Toast.LENGTH_SHORT,
            SyladexToast.MessageType.INFO).show()
    }

    fun showPopupDialog(activity: Activity,
                        stringId: Int,
                        result: TransferResult?=null) {
        // Looks up the text with l() rather than d(). The dialog has a positive button and no
        // never-show checkbox.
        val errorMessage = e_2.c().l(stringId)
        SyladexPopupDialog.Builder(activity)
            .content(errorMessage)
            .neverShowCheckBox(false)
            .positiveButton()
            .build()
            .show()
    }

    /**
     * Shows an already-built message unchanged as an error toast, without any resource lookup.
     */
    fun prepareAndShowErrorToast(context: Context, errorMessage: String) {
        SyladexToast.makeText(context, errorMessage, Toast.LENGTH_SHORT, SyladexToast.MessageType.ERROR).show()
    }
}
