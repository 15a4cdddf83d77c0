/*
 * Binds DeleteRecordsDataIntent to DeleteRecordsManipulator by subclassing DataManipulationWorker
 * and declares only the tag constant.
 */
package com.syladex.fc.services.data_manipulation.managers.delete

import android.content.Context
import app.util2.Logger
import com.syladex.fc.services.data_manipulation.intents.delete.DeleteRecordsDataIntent
import com.syladex.fc.services.data_manipulation.managers.DataManipulationWorker
import com.syladex.fc.services.data_manipulation.managers.WorkerListenerManager
import com.syladex.fc.services.data_manipulation.managers.WorkerObserverManager
import com.syladex.fc.services.data_manipulation.manipulators.delete.DeleteRecordsManipulator

/**
 * The generic intent type and the manipulator class given to the base constructor must match,
 * because the base class receives them as one pairing.
 */
class DeleteRecordsManager(
    context: Context,
    log: Logger,
    workerListenerManager: WorkerListenerManager,
    workerObserverManager: WorkerObserverManager
) : DataManipulationWorker<DeleteRecordsDataIntent>(
    context,
    log,
    TAG,
    DeleteRecordsManipulator::class.java,
    workerListenerManager,
    workerObserverManager
) {
    companion object {
        /**
         * A compile-time constant equal to the class name; it is static so the superclass call can
         * read it.
         */
        const val TAG = "DeleteRecordsManager"
    }
}
