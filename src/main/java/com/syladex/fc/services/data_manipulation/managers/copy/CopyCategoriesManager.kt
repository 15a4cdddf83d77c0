/*
 * Binds CopyCategoriesDataIntent to CopyCategoriesManipulator by subclassing
 * DataManipulationWorker; there is no body beyond the tag, so any change in behavior belongs in
 * the base class.
 */
package com.syladex.fc.services.data_manipulation.managers.copy

import android.content.Context
import app.util2.Logger
import com.syladex.fc.services.data_manipulation.intents.copy.CopyCategoriesDataIntent
import com.syladex.fc.services.data_manipulation.managers.DataManipulationWorker
import com.syladex.fc.services.data_manipulation.managers.WorkerListenerManager
import com.syladex.fc.services.data_manipulation.managers.WorkerObserverManager
import com.syladex.fc.services.data_manipulation.manipulators.copy.CopyCategoriesManipulator

/**
 * Passes context and log through, then the tag and manipulator class, then the listener and
 * observer managers.
 */
class CopyCategoriesManager(
    context: Context,
    log: Logger,
    workerListenerManager: WorkerListenerManager,
    workerObserverManager: WorkerObserverManager
) : DataManipulationWorker<CopyCategoriesDataIntent>(
    context,
    log,
    TAG,
    CopyCategoriesManipulator::class.java,
    workerListenerManager,
    workerObserverManager
) {
    companion object {
        /**
         * A compile-time constant equal to the class name, given to the base constructor as its
         * tag argument.
         */
        const val TAG = "CopyCategoriesManager"
    }
}
