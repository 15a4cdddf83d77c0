/*
 * Forwards background worker callbacks into replayed UI states. A progress update shows the
 * progress dialog with the reported value. An error closes the dialog and shows the error dialog.
 */
package com.syladex.fc.presentation.features.main.view_models

import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.replayed.ReplayedExtendedActionState
import com.syladex.fc.app.states.replayed.ReplayedVisibleState
import com.syladex.fc.presentation.dialogs.info.ProgressDialogInfo
import com.syladex.fc.services.data_manipulation.listeners.WorkerListener

class MainViewModelWorkerListener(
    private val _progress: ReplayedExtendedActionState<ProgressDialogInfo>,
    private val _actAfter: ActionState,
    private val _showErrorDialog: ReplayedVisibleState,
) : WorkerListener {

    override fun onProgress(progress: Int) {
        _progress.act(ProgressDialogInfo(true, progress))
    }

    override fun onStatus(status: String) {
        // nothing
    }

    override fun onError() {
        _progress.act(ProgressDialogInfo(false))
        _showErrorDialog.show()
    }

    /**
     * isOk is not checked: success and failure both hide the progress dialog and run the follow-up
     * action.
     */
    override fun onFinish(isOk: Boolean) {
        _progress.act(ProgressDialogInfo(false))
        _actAfter.act()
    }
}
