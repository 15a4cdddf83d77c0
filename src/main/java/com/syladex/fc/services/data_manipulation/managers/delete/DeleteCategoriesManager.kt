/*
 * Binds DeleteCategoriesDataIntent to DeleteCategoriesManipulator by subclassing
 * DataManipulationWorker and adds no members, so all behavior comes from that base class.
 */
package com.syladex.fc.services.data_manipulation.managers.delete

import android.content.Context
import app.util2.Logger
import com.syladex.fc.services.data_manipulation.intents.delete.DeleteCategoriesDataIntent
import com.syladex.fc.services.data_manipulation.managers.DataManipulationWorker
import com.syladex.fc.services.data_manipulation.managers.WorkerListenerManager
import com.syladex.fc.services.data_manipulation.managers.WorkerObserverManager
import com.syladex.fc.services.data_manipulation.manipulators.delete.DeleteCategoriesManipulator

/**
 * Forwards context, log and both manager objects unchanged, adding only its own tag and the
 * manipulator class for the base constructor.
 */
class DeleteCategoriesManager(
    context: Context,
    log: Logger,
    workerListenerManager: WorkerListenerManager,
    workerObserverManager: WorkerObserverManager
) : DataManipulationWorker<DeleteCategoriesDataIntent>(
    context,
    log,
    TAG,
    DeleteCategoriesManipulator::class.java,
    workerListenerManager,
    workerObserverManager
) {
    companion object {
        /**
         * A compile-time constant matching the class name, passed to the base class as the tag
         * argument.
         */
        const val TAG = "DeleteCategoriesManager"
    }

}
