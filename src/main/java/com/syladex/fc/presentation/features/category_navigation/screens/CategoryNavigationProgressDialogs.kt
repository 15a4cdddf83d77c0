/*
 * Creates the progress dialog shown while a data transfer runs. Its title depends on the transfer
 * type, and its message is always the localized warning not to close the app.
 */
package com.syladex.fc.presentation.features.category_navigation.screens

import com.syladex.fc.R
import com.syladex.fc.presentation.dialogs.progress.ExtendedProgressDialog
import com.syladex.fc.presentation.dialogs.progress.ExtendedProgressDialogs

class CategoryNavigationProgressDialogs(private val activity: CategoryNavigationActivity) : ExtendedProgressDialogs<CategoryNavigationActivity.DataTransferType>() {

    override fun create(type: CategoryNavigationActivity.DataTransferType): ExtendedProgressDialog {
        // This when is exhaustive over DataTransferType, so a new type needs a title here as well
        // as in CategoryNavigationPopupStatusDialogs.
        val title = when (type) {
            CategoryNavigationActivity.DataTransferType.COPY_WORDS -> activity.localizer.getText(R.string.progress_dialog_copy_words)
            CategoryNavigationActivity.DataTransferType.MOVE_WORDS -> activity.localizer.getText(R.string.progress_dialog_move_words)
            CategoryNavigationActivity.DataTransferType.MERGE_WORDS -> activity.localizer.getText(R.string.progress_dialog_merge_words)
            CategoryNavigationActivity.DataTransferType.DELETE_WORDS -> activity.localizer.getText(R.string.progressdialog_deleting_words)
            CategoryNavigationActivity.DataTransferType.AUTO_BACKUP -> activity.localizer.getText(R.string.progressdialog_auto_backing_up_data)
        }
        // The localized CharSequence values are turned into Strings, with the title passed before
        // the warning message.
        return ExtendedProgressDialog(
            activity,
            title.toString(),
            activity.localizer.getText(R.string.dialog_progress_warning_not_close_the_app).toString()
        )
    }

}
