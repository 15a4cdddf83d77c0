/*
 * Connects a background worker's callbacks to the main view model's states. Both error and finish
 * close the progress dialog, and an error also shows the error dialog. Unlike the category
 * navigation listener, the follow-up action is required and runs after every finish, including
 * unsuccessful ones. Status text is ignored.
 */
package com.syladex.fc.main.viewmodels

import com.syladex.fc.dialogs.info.ProgressDialogInfo
import com.syladex.fc.main.data_manipulation.listeners.WorkerListener
import com.syladex.fc.mvp.states.ActionState
import com.syladex.fc.mvp.states.replayed.ReplayedExtendedActionState
import com.syladex.fc.mvp.states.replayed.ReplayedVisibleState

class MainViewModelWorkerListener (
    progress: ReplayedExtendedActionState<ProgressDialogInfo>,
    actAfter: ActionState,
    showErrorDialog: ReplayedVisibleState
) : WorkerListener {
    private val _progress = progress
    private val _actAfter = actAfter
    private val _showErrorDialog = showErrorDialog

    override fun onStatus(status: String) {}

    override fun onError() {
        _progress.act(ProgressDialogInfo(false))
        _showErrorDialog.show()
    }

    override fun onFinish(success: Boolean) {
        _progress.act(ProgressDialogInfo(false)) // close dialog
        _actAfter.act()
    }

    override fun onProgress(progress: Int) {
        _progress.act(ProgressDialogInfo(true, progress))
    }

}
