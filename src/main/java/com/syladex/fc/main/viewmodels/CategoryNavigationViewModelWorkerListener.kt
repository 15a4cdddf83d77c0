/*
 * Forwards worker callbacks to view-model states. Progress reopens the dialog with the current
 * value, an error closes it and shows the error dialog, and finish closes it before running the
 * optional follow-up action. Status text is ignored, and finish behaves the same whether or not
 * success is true.
 */
package com.syladex.fc.main.viewmodels

import com.syladex.fc.dialogs.info.ProgressDialogInfo
import com.syladex.fc.main.data_manipulation.listeners.WorkerListener
import com.syladex.fc.mvp.states.ActionState
import com.syladex.fc.mvp.states.replayed.ReplayedExtendedActionState
import com.syladex.fc.mvp.states.replayed.ReplayedVisibleState

class CategoryNavigationViewModelWorkerListener (
    progress: ReplayedExtendedActionState<ProgressDialogInfo>,
    actAfter: ActionState?,
    showErrorDialog: ReplayedVisibleState,
) : WorkerListener {
    private val _progress = progress
    private val _actAfter = actAfter
    private val _showErrorDialog = showErrorDialog

    override fun onStatus(status: String) {
    }

    override fun onError() {
        _progress.act(ProgressDialogInfo(false))
        _showErrorDialog.show()
    }

    override fun onFinish(success: Boolean) {
        _progress.act(ProgressDialogInfo(false)) //close progress
        // Skipped when no follow-up action was supplied.
        _actAfter?.act()
    }

    override fun onProgress(progress: Int) {
        _progress.act(ProgressDialogInfo(true, progress))
    }

}
