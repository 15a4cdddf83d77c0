/*
 * Binds MoveCategoriesDataIntent to MoveCategoriesManipulator by subclassing
 * DataManipulationWorker; apart from the tag it has no body, so any change in behavior belongs in
 * the base class.
 */
package com.syladex.fc.services.data_manipulation.managers.move

import android.content.Context
import app.util2.Logger
import com.syladex.fc.services.data_manipulation.intents.move.MoveCategoriesDataIntent
import com.syladex.fc.services.data_manipulation.managers.DataManipulationWorker
import com.syladex.fc.services.data_manipulation.managers.WorkerListenerManager
import com.syladex.fc.services.data_manipulation.managers.WorkerObserverManager
import com.syladex.fc.services.data_manipulation.manipulators.move.MoveCategoriesManipulator

/**
 * Hands the base constructor its own arguments in order, with its tag and manipulator class placed
 * after log.
 */
class MoveCategoriesManager(
    context: Context,
    log: Logger,
    workerListenerManager: WorkerListenerManager,
    workerObserverManager: WorkerObserverManager
) : DataManipulationWorker<MoveCategoriesDataIntent>(
    context,
    log,
    TAG,
    MoveCategoriesManipulator::class.java,
    workerListenerManager,
    workerObserverManager
) {
    companion object {
        /**
         * Kept in the companion so the superclass constructor call can use it before the instance
         * is initialized.
         */
        const val TAG = "MoveCategoriesManager"
    }

}
