/*
 * Specialises DataManipulationWorker for MoveCategoriesDataIntent, passing the
 * MoveCategoriesManipulator class and the TAG into the superclass constructor. The context, logger
 * and worker managers are forwarded as received, and the class overrides nothing.
 */
package com.syladex.fc.main.data_manipulation.managers.move

import app.util2.Logger
import android.content.Context
import com.syladex.fc.main.data_manipulation.managers.DataManipulationWorker
import com.syladex.fc.main.data_manipulation.managers.WorkerListenerManager
import com.syladex.fc.main.data_manipulation.managers.WorkerObserverManager
import com.syladex.fc.main.data_manipulation.manipulators.move.MoveCategoriesManipulator
import com.syladex.fc.main.intents.move.MoveCategoriesDataIntent

class MoveCategoriesManager(
    context: Context,
    log: Logger,
    workerListenerManager: WorkerListenerManager,
    workerObserverManager: WorkerObserverManager,
) : DataManipulationWorker<MoveCategoriesDataIntent>(
    context,
    log,
    TAG,
    MoveCategoriesManipulator::class.java,
    workerListenerManager,
    workerObserverManager
) {
    /**
     * TAG is placed in the companion object so that the superclass constructor call can use it and
     * other code can reference MoveCategoriesManager.TAG statically.
     */
    companion object {
        const val TAG = "MoveCategoriesManager"
    }
}
