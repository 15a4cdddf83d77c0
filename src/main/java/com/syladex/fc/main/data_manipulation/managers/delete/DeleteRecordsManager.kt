/*
 * Supplies DataManipulationWorker with DeleteRecordsDataIntent as its type argument and
 * DeleteRecordsManipulator as its manipulator class. The constructor parameters are relayed
 * directly to the superclass, and no further members are declared.
 */
package com.syladex.fc.main.data_manipulation.managers.delete

import app.util2.Logger
import android.content.Context
import com.syladex.fc.main.data_manipulation.managers.DataManipulationWorker
import com.syladex.fc.main.data_manipulation.managers.WorkerListenerManager
import com.syladex.fc.main.data_manipulation.managers.WorkerObserverManager
import com.syladex.fc.main.data_manipulation.manipulators.delete.DeleteRecordsManipulator
import com.syladex.fc.main.intents.delete.DeleteRecordsDataIntent

class DeleteRecordsManager(
    context: Context,
    log: Logger,
    workerListenerManager: WorkerListenerManager,
    workerObserverManager: WorkerObserverManager,
) : DataManipulationWorker<DeleteRecordsDataIntent>(
    context,
    log,
    TAG,
    DeleteRecordsManipulator::class.java,
    workerListenerManager,
    workerObserverManager
) {
    /**
     * TAG is kept in the companion object because the superclass constructor arguments are
     * evaluated before this instance exists, so they cannot read an instance property.
     */
    companion object {
        const val TAG = "DeleteRecordsManager"
    }
}
