/*
 * Shows short-duration toasts through SyladexToast, and the three methods differ only in the
 * severity they pass, which selects how the toast is styled.
 */
package com.syladex.fc.presentation.dialogs.utils

import android.content.Context
import android.widget.Toast
import com.syladex.fc.presentation.dialogs.popup.SyladexToast
import com.syladex.fc.presentation.enums.SeverityType

object MessageToast {
    fun normal(context: Context, message: String) {
        val toast =
            SyladexToast.makeText(context, message, Toast.LENGTH_SHORT, SeverityType.NORMAL)
        toast.show()
    }

    fun error(context: Context, message: String) {
        val toast =
            SyladexToast.makeText(context, message, Toast.LENGTH_SHORT, SeverityType.ERROR)
        toast.show()
    }

    fun success(context: Context, message: String) {
        val toast =
            SyladexToast.makeText(context, message, Toast.LENGTH_SHORT, SeverityType.SUCCESS)
        toast.show()
    }
}
