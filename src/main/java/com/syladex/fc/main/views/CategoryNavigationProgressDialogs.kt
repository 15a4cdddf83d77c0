/*
 * Builds the progress dialog for each data transfer type by mapping the type to a localized title
 * and pairing it with a shared warning text.
 */
package com.syladex.fc.main.views

import com.syladex.fc.R
import com.syladex.fc.dialogs.ExtendedProgressDialog

internal class CategoryNavigationProgressDialogs(private val activity: CategoryNavigationActivity) : ExtendedProgressDialogs<CategoryNavigationActivity.DataTransferType>() {
    override fun create(type: CategoryNavigationActivity.DataTransferType): ExtendedProgressDialog {
        // This `when` covers every enum value and has no else branch, so a new DataTransferType
        // will not compile until it is given a string here.
        val id: Int = when (type) {
            CategoryNavigationActivity.DataTransferType.COPY_WORDS -> R.string.progress_dialog_copy_words
            CategoryNavigationActivity.DataTransferType.MOVE_WORDS -> R.string.progress_dialog_move_words
            CategoryNavigationActivity.DataTransferType.DELETE_WORDS -> R.string.progressdialog_deleting_words
            CategoryNavigationActivity.DataTransferType.AUTO_BACKUP -> R.string.progressdialog_auto_backing_up_data
        }

        // Both strings are resolved through the activity's localizer when the dialog is created,
        // and the base class caches the resulting dialog for each type.
        return ExtendedProgressDialog(activity, activity.localizer.d(id), activity.localizer.d(R.string.dialog_progress_warning_not_close_the_app))
    }
}
