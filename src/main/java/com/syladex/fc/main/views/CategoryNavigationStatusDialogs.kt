/*
 * Builds the error dialog shown when a data transfer fails. The type selects both a localized
 * message and a view-model handler, and the dialog's button code is turned into a boolean before
 * it reaches that handler. The base class creates each dialog once per type and shows or dismisses
 * it on request.
 */
package com.syladex.fc.main.views

import android.app.Dialog
import com.syladex.fc.R
import com.syladex.fc.helpers.ActivityHelper

internal class CategoryNavigationStatusDialogs(private val activity: CategoryNavigationActivity) : PopupStatusDialogs<CategoryNavigationActivity.DataTransferType>() {
    override fun create(type: CategoryNavigationActivity.DataTransferType): Dialog {
        val msg = when (type) {
            CategoryNavigationActivity.DataTransferType.COPY_WORDS -> activity.localizer.d(R.string.dialog_message_error_during_words_copying)
            CategoryNavigationActivity.DataTransferType.MOVE_WORDS -> activity.localizer.d(R.string.dialog_message_error_during_words_moving)
            CategoryNavigationActivity.DataTransferType.DELETE_WORDS -> activity.localizer.d(R.string.dialog_message_error_during_words_deletion)
            CategoryNavigationActivity.DataTransferType.AUTO_BACKUP -> activity.localizer.d(R.string.dialog_message_error_during_auto_backup)
        }

        // Each type's handler is chosen here, when the dialog is built, so the dialog always
        // reports back to the view-model callback that matches its own failure.
        val okListener: (Boolean) -> Unit = when (type) {
            CategoryNavigationActivity.DataTransferType.COPY_WORDS -> { pressed -> activity._viewModel.onCopyRecordsErrorDialogPressed(pressed) }
            CategoryNavigationActivity.DataTransferType.MOVE_WORDS -> { pressed -> activity._viewModel.onMoveRecordsErrorDialogPressed(pressed) }
            CategoryNavigationActivity.DataTransferType.DELETE_WORDS -> { pressed -> activity._viewModel.onDeleteRecordsErrorDialogPressed(pressed) }
            CategoryNavigationActivity.DataTransferType.AUTO_BACKUP -> { pressed -> activity._viewModel.onAutoBackupErrorDialogPressed(pressed) }
        }

        // The dialog reports the pressed button as a code; only code 1 counts as confirmed
        return ActivityHelper.createErrorDialog(activity, msg) { buttonCode -> okListener(buttonCode == 1) }
    }
}
