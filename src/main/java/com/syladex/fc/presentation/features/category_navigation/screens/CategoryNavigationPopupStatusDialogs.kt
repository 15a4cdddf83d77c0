/*
 * Builds the error dialog for each failed data-transfer type. It pairs a localized title with a
 * callback that passes the user's answer to the matching view-model handler. Both when expressions
 * are exhaustive over DataTransferType, so a new type will not compile until it has a branch in
 * each. The dialog's Int result is turned into a Boolean before any handler sees it.
 */
package com.syladex.fc.presentation.features.category_navigation.screens

import android.app.Dialog
import com.syladex.fc.R
import com.syladex.fc.presentation.dialogs.popup.PopupStatusDialogs
import com.syladex.fc.presentation.features.main.helpers.ActivityHelper

class CategoryNavigationPopupStatusDialogs(private val activity: CategoryNavigationActivity) : PopupStatusDialogs<CategoryNavigationActivity.DataTransferType>() {
    override fun create(type: CategoryNavigationActivity.DataTransferType): Dialog {
        // The title and the callback are chosen by two separate when blocks, so their branches for
        // the same type must stay in step when either changes.
        val title = when (type) {
            CategoryNavigationActivity.DataTransferType.COPY_WORDS -> activity.localizer.getText(R.string.dialog_message_error_during_words_copying)
            CategoryNavigationActivity.DataTransferType.MOVE_WORDS -> activity.localizer.getText(R.string.dialog_message_error_during_words_moving)
            CategoryNavigationActivity.DataTransferType.MERGE_WORDS -> activity.localizer.getText(R.string.dialog_message_error_during_words_merging)
            CategoryNavigationActivity.DataTransferType.DELETE_WORDS -> activity.localizer.getText(R.string.dialog_message_error_during_words_deletion)
            CategoryNavigationActivity.DataTransferType.AUTO_BACKUP -> activity.localizer.getText(R.string.dialog_message_error_during_auto_backup)
        }

        // Each handler receives true only for a result of 1; a null result or any other number
        // reaches it as false.
        val callback: (Boolean) -> Unit = when (type) {
            CategoryNavigationActivity.DataTransferType.COPY_WORDS -> { pressed -> activity._viewModel.onCopyRecordsErrorDialogPressed(pressed) }
            CategoryNavigationActivity.DataTransferType.MOVE_WORDS -> { pressed -> activity._viewModel.onMoveRecordsErrorDialogPressed(pressed) }
            CategoryNavigationActivity.DataTransferType.MERGE_WORDS -> { pressed -> activity._viewModel.onMergeRecordsErrorDialogPressed(pressed) }
            CategoryNavigationActivity.DataTransferType.DELETE_WORDS -> { pressed -> activity._viewModel.onDeleteRecordsErrorDialogPressed(pressed) }
            CategoryNavigationActivity.DataTransferType.AUTO_BACKUP -> { pressed -> activity._viewModel.onAutoBackupErrorDialogPressed(pressed) }
        }
        // The dialog reports the pressed button as an Int; 1 means confirmed
        return ActivityHelper.createErrorDialog(
            activity,
            title.toString()
        ) { result: Int? -> callback(result == 1) }
    }
}
