/*
 * Shows one-button popup dialogs at error, normal or warning severity, each built with
 * OneButtonDialog.Builder and shown at once. The error overloads fall back to a content-only
 * dialog whenever there is no message text, so a caption never appears as a title over empty
 * content.
 */
package com.syladex.fc.presentation.dialogs.utils

import android.app.Activity
import android.app.Dialog
import app.util2.ErrorDetails
import com.syladex.fc.presentation.dialogs.popup.OneButtonDialog
import com.syladex.fc.presentation.enums.SeverityType

object MessageDialog {
    fun error(activity: Activity, message: CharSequence) {
        val dlg: Dialog = OneButtonDialog.Builder(activity).content(message)
            .severity(SeverityType.ERROR).build()
        dlg.show()
    }

    fun error(activity: Activity, caption: CharSequence, message: CharSequence? = null) {
        // A null or empty message turns the caption into the dialog content instead of a title;
        // for example, error(a, "Sync failed", "") shows "Sync failed" as content.
        if (message.isNullOrEmpty()) {
            error(activity, caption)
            return
        }

        val dlg: Dialog = OneButtonDialog.Builder(activity).title(caption)
            .content(message)
            .severity(SeverityType.ERROR).build()
        dlg.show()
    }

    fun error(activity: Activity, caption: CharSequence, err: ErrorDetails? = null) {
        // Only the message text of err is used; a null err or an empty message falls back as in
        // the overload above, and any other text goes on to the caption-and-message overload.
        val message: String? = if (err != null) err.message else null

        if (message.isNullOrEmpty()) {
            error(activity, caption)
            return
        }

        error(activity, caption, message)
    }

    fun normal(
        activity: Activity,
        message: CharSequence,
        listener: OneButtonDialog.Listener? = null
    ) {
        var builder: OneButtonDialog.Builder = OneButtonDialog.Builder(activity).content(message)
            .severity(SeverityType.NORMAL)
        // The listener is attached only when one is given; otherwise the builder keeps its
        // default.
        if (listener != null) {
            builder = builder.setListener(listener)
        }
        val dlg: Dialog = builder.build()
        dlg.show()
    }

    fun warning(
        activity: Activity,
        message: CharSequence,
        listener: OneButtonDialog.Listener? = null
    ) {
        var builder: OneButtonDialog.Builder = OneButtonDialog.Builder(activity).content(message)
            .severity(SeverityType.WARNING)
        if (listener != null) {
            builder = builder.setListener(listener)
        }
        val dlg: Dialog = builder.build()
        dlg.show()
    }

}
