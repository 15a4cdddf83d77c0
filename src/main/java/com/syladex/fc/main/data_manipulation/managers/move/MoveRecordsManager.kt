/*
 * Connects DataManipulationWorker to MoveRecordsDataIntent and the MoveRecordsManipulator class,
 * and passes each constructor argument straight through to the superclass. All working behaviour
 * comes from the superclass.
 */
package com.syladex.fc.main.data_manipulation.managers.move

import app.util2.Logger
import android.content.Context
import com.syladex.fc.main.data_manipulation.managers.DataManipulationWorker
import com.syladex.fc.main.data_manipulation.managers.WorkerListenerManager
import com.syladex.fc.main.data_manipulation.managers.WorkerObserverManager
import com.syladex.fc.main.data_manipulation.manipulators.move.MoveRecordsManipulator
import com.syladex.fc.main.intents.move.MoveRecordsDataIntent

class MoveRecordsManager(
    context: Context,
    log: Logger,
    workerListenerManager: WorkerListenerManager,
    workerObserverManager: WorkerObserverManager,
) : DataManipulationWorker<MoveRecordsDataIntent>(
    context,
    log,
    TAG,
    MoveRecordsManipulator::class.java,
    workerListenerManager,
    workerObserverManager
) {
    /**
     * TAG is a compile-time constant in the companion object, so it can be read in the superclass
     * constructor arguments before the instance is built.
     */
    companion object {
        const val TAG = "MoveRecordsManager"
    }
}
