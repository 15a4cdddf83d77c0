/*
 * Configures DataManipulationWorker for DeleteCategoriesDataIntent and hands it the
 * DeleteCategoriesManipulator class. The context, logger and both worker managers are forwarded in
 * the order the superclass expects, and the class has no body beyond its tag.
 */
package com.syladex.fc.main.data_manipulation.managers.delete

import app.util2.Logger
import android.content.Context
import com.syladex.fc.main.data_manipulation.managers.DataManipulationWorker
import com.syladex.fc.main.data_manipulation.managers.WorkerListenerManager
import com.syladex.fc.main.data_manipulation.managers.WorkerObserverManager
import com.syladex.fc.main.data_manipulation.manipulators.delete.DeleteCategoriesManipulator
import com.syladex.fc.main.intents.delete.DeleteCategoriesDataIntent

class DeleteCategoriesManager(
    context: Context,
    log: Logger,
    workerListenerManager: WorkerListenerManager,
    workerObserverManager: WorkerObserverManager,
) : DataManipulationWorker<DeleteCategoriesDataIntent>(
    context,
    log,
    TAG,
    DeleteCategoriesManipulator::class.java,
    workerListenerManager,
    workerObserverManager
) {
    /**
     * TAG must come from the companion object, because instance state is not yet available while
     * the superclass constructor arguments are being evaluated.
     */
    companion object {
        const val TAG = "DeleteCategoriesManager"
    }
}
