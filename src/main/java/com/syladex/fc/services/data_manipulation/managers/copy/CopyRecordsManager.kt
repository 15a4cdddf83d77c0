/*
 * Binds CopyRecordsDataIntent to CopyRecordsManipulator through DataManipulationWorker and
 * declares nothing of its own apart from the tag constant.
 */
package com.syladex.fc.services.data_manipulation.managers.copy

import android.content.Context
import app.util2.Logger
import com.syladex.fc.services.data_manipulation.intents.copy.CopyRecordsDataIntent
import com.syladex.fc.services.data_manipulation.managers.DataManipulationWorker
import com.syladex.fc.services.data_manipulation.managers.WorkerListenerManager
import com.syladex.fc.services.data_manipulation.managers.WorkerObserverManager
import com.syladex.fc.services.data_manipulation.manipulators.copy.CopyRecordsManipulator

/**
 * The intent type argument and the manipulator class passed here must describe the same operation,
 * since the base class receives both together.
 */
class CopyRecordsManager(
    context: Context,
    log: Logger,
    workerListenerManager: WorkerListenerManager,
    workerObserverManager: WorkerObserverManager
) : DataManipulationWorker<CopyRecordsDataIntent>(
    context,
    log,
    TAG,
    CopyRecordsManipulator::class.java,
    workerListenerManager,
    workerObserverManager
) {
    companion object {
        /**
         * Kept static so the superclass constructor call can reference it; an instance property
         * would not yet be set at that point.
         */
        const val TAG = "CopyRecordsManager"
    }
}
