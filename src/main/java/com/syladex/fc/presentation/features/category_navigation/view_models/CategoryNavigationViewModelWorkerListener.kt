/*
 * Connects a background worker's callbacks to UI state. Each progress update keeps the progress
 * dialog visible with the new value. An error or a finish hides the dialog, after which an error
 * opens the error dialog and a finish runs the optional follow-up action.
 */
package com.syladex.fc.presentation.features.category_navigation.view_models

import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.replayed.ReplayedExtendedActionState
import com.syladex.fc.app.states.replayed.ReplayedVisibleState
import com.syladex.fc.presentation.dialogs.info.ProgressDialogInfo
import com.syladex.fc.services.data_manipulation.listeners.WorkerListener

class CategoryNavigationViewModelWorkerListener(private val _progress: ReplayedExtendedActionState<ProgressDialogInfo>,
                                                private val _actAfter: ActionState?,
                                                private val _showErrorDialog: ReplayedVisibleState):WorkerListener {

    override fun onError() {
        _progress.act(ProgressDialogInfo(false))
        _showErrorDialog.show()
    }

    /**
     * The stepWas flag is not consulted, and the dialog is hidden before the follow-up action
     * runs.
     */
    override fun onFinish(stepWas: Boolean) {
        _progress.act(ProgressDialogInfo(false))
        _actAfter?.act()
    }

    override fun onProgress(progress: Int) {
        _progress.act(ProgressDialogInfo(true,progress))
    }

    /**
     * Status text is discarded, so only the numeric progress reaches the dialog.
     */
    override fun onStatus(status: String) {
    }
}
