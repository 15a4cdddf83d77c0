/*
 * Binds MoveRecordsDataIntent to MoveRecordsManipulator through DataManipulationWorker and
 * declares nothing of its own apart from the tag.
 */
package com.syladex.fc.services.data_manipulation.managers.move

import android.content.Context
import app.util2.Logger
import com.syladex.fc.services.data_manipulation.intents.move.MoveRecordsDataIntent
import com.syladex.fc.services.data_manipulation.managers.DataManipulationWorker
import com.syladex.fc.services.data_manipulation.managers.WorkerListenerManager
import com.syladex.fc.services.data_manipulation.managers.WorkerObserverManager
import com.syladex.fc.services.data_manipulation.manipulators.move.MoveRecordsManipulator

/**
 * The intent type argument and the manipulator class passed here must refer to the same operation,
 * since the base class receives both together.
 */
class MoveRecordsManager(
    context: Context,
    log: Logger,
    workerListenerManager: WorkerListenerManager,
    workerObserverManager: WorkerObserverManager
) : DataManipulationWorker<MoveRecordsDataIntent>(
    context,
    log,
    TAG,
    MoveRecordsManipulator::class.java,
    workerListenerManager,
    workerObserverManager
) {
    companion object {
        /**
         * A compile-time constant equal to the class name, static so the superclass arguments can
         * reference it.
         */
        const val TAG = "MoveRecordsManager"
    }
}
