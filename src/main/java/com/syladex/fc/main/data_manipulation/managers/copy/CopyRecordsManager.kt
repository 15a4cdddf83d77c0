/*
 * Specialises DataManipulationWorker for CopyRecordsDataIntent by giving it the
 * CopyRecordsManipulator class along with the TAG. All four constructor parameters go straight to
 * the superclass, and no members are overridden.
 */
package com.syladex.fc.main.data_manipulation.managers.copy

import app.util2.Logger
import android.content.Context
import com.syladex.fc.main.data_manipulation.managers.DataManipulationWorker
import com.syladex.fc.main.data_manipulation.managers.WorkerListenerManager
import com.syladex.fc.main.data_manipulation.managers.WorkerObserverManager
import com.syladex.fc.main.data_manipulation.manipulators.copy.CopyRecordsManipulator
import com.syladex.fc.main.intents.copy.CopyRecordsDataIntent

class CopyRecordsManager(
    context: Context,
    log: Logger,
    workerListenerManager: WorkerListenerManager,
    workerObserverManager: WorkerObserverManager,
) : DataManipulationWorker<CopyRecordsDataIntent>(
    context,
    log,
    TAG,
    CopyRecordsManipulator::class.java,
    workerListenerManager,
    workerObserverManager
) {
    /**
     * TAG is defined in the companion object so that it can be passed to the superclass
     * constructor and also read as CopyRecordsManager.TAG without an instance.
     */
    companion object {
        const val TAG = "CopyRecordsManager"
    }
}
