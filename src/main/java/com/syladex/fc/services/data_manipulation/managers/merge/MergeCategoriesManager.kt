/*
 * Binds MergeCategoriesDataIntent to MergeCategoriesManipulator through DataManipulationWorker and
 * adds no members, so all behavior comes from that base class.
 */
package com.syladex.fc.services.data_manipulation.managers.merge

import android.content.Context
import app.util2.Logger
import com.syladex.fc.services.data_manipulation.intents.merge.MergeCategoriesDataIntent
import com.syladex.fc.services.data_manipulation.managers.DataManipulationWorker
import com.syladex.fc.services.data_manipulation.managers.WorkerListenerManager
import com.syladex.fc.services.data_manipulation.managers.WorkerObserverManager
import com.syladex.fc.services.data_manipulation.manipulators.merge.MergeCategoriesManipulator

/**
 * Forwards context, log and both managers unchanged, inserting TAG and the manipulator class in
 * the positions the base constructor expects.
 */
class MergeCategoriesManager(
    context: Context,
    log: Logger,
    workerListenerManager: WorkerListenerManager,
    workerObserverManager: WorkerObserverManager
) : DataManipulationWorker<MergeCategoriesDataIntent>(
    context,
    log,
    TAG,
    MergeCategoriesManipulator::class.java,
    workerListenerManager,
    workerObserverManager
) {
    companion object {
        /**
         * A compile-time constant matching the class name and passed to the base class as its tag.
         */
        const val TAG = "MergeCategoriesManager"
    }

}
