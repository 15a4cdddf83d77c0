/*
 * Ties DataManipulationWorker to CopyCategoriesDataIntent and passes the CopyCategoriesManipulator
 * class, not an instance, to the superclass. The context, logger, listener manager and observer
 * manager pass through untouched, and nothing is overridden.
 */
package com.syladex.fc.main.data_manipulation.managers.copy

import app.util2.Logger
import android.content.Context
import com.syladex.fc.main.data_manipulation.managers.DataManipulationWorker
import com.syladex.fc.main.data_manipulation.managers.WorkerListenerManager
import com.syladex.fc.main.data_manipulation.managers.WorkerObserverManager
import com.syladex.fc.main.data_manipulation.manipulators.copy.CopyCategoriesManipulator
import com.syladex.fc.main.intents.copy.CopyCategoriesDataIntent

class CopyCategoriesManager(
    context: Context,
    log: Logger,
    workerListenerManager: WorkerListenerManager,
    workerObserverManager: WorkerObserverManager,
) : DataManipulationWorker<CopyCategoriesDataIntent>(
    context,
    log,
    TAG,
    CopyCategoriesManipulator::class.java,
    workerListenerManager,
    workerObserverManager
) {
    /**
     * TAG is a compile-time constant kept in the companion object, because a property of the
     * instance could not be referenced in the superclass constructor arguments.
     */
    companion object {
        const val TAG = "CopyCategoriesManager"
    }
}
