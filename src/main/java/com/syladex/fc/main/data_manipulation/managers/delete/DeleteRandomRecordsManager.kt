/*
 * Pairs DataManipulationWorker with DeleteRandomRecordsDataIntent and the
 * DeleteRandomRecordsManipulator class, and passes every constructor argument through unchanged.
 * All behaviour comes from the superclass, because this subclass only supplies its type argument,
 * manipulator class and tag.
 */
package com.syladex.fc.main.data_manipulation.managers.delete

import app.util2.Logger
import android.content.Context
import com.syladex.fc.main.data_manipulation.managers.DataManipulationWorker
import com.syladex.fc.main.data_manipulation.managers.WorkerListenerManager
import com.syladex.fc.main.data_manipulation.managers.WorkerObserverManager
import com.syladex.fc.main.data_manipulation.manipulators.delete.DeleteRandomRecordsManipulator
import com.syladex.fc.main.intents.delete.DeleteRandomRecordsDataIntent

class DeleteRandomRecordsManager(
    context: Context,
    log: Logger,
    workerListenerManager: WorkerListenerManager,
    workerObserverManager: WorkerObserverManager,
) : DataManipulationWorker<DeleteRandomRecordsDataIntent>(
    context,
    log,
    TAG,
    DeleteRandomRecordsManipulator::class.java,
    workerListenerManager,
    workerObserverManager
) {
    /**
     * TAG is a constant in the companion object, so it is usable in the superclass constructor
     * call and as DeleteRandomRecordsManager.TAG without constructing a manager.
     */
    companion object {
        const val TAG = "DeleteRandomRecordsManager"
    }
}
