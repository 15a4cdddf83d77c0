/*
 * Binds DeleteRandomRecordsDataIntent to DeleteRandomRecordsManipulator through
 * DataManipulationWorker; since no members are declared here, any change in behavior belongs in
 * the base class.
 */
package com.syladex.fc.services.data_manipulation.managers.delete

import android.content.Context
import app.util2.Logger
import com.syladex.fc.services.data_manipulation.intents.delete.DeleteRandomRecordsDataIntent
import com.syladex.fc.services.data_manipulation.managers.DataManipulationWorker
import com.syladex.fc.services.data_manipulation.managers.WorkerListenerManager
import com.syladex.fc.services.data_manipulation.managers.WorkerObserverManager
import com.syladex.fc.services.data_manipulation.manipulators.delete.DeleteRandomRecordsManipulator

/**
 * Hands its arguments to the base constructor in order, with TAG and the manipulator class placed
 * between log and workerListenerManager.
 */
class DeleteRandomRecordsManager(
    context: Context,
    log: Logger,
    workerListenerManager: WorkerListenerManager,
    workerObserverManager: WorkerObserverManager
) : DataManipulationWorker<DeleteRandomRecordsDataIntent>(
    context,
    log,
    TAG,
    DeleteRandomRecordsManipulator::class.java,
    workerListenerManager,
    workerObserverManager
) {
    companion object {
        /**
         * Kept in the companion so it is available while the superclass arguments are evaluated.
         */
        const val TAG = "DeleteRandomRecordsManager"
    }
}
