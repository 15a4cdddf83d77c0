/*
 * Binds the generic DataManipulationWorker to AutoBackupDataIntent and the AutoBackupManipulator
 * class, and passes its context, logger and both worker managers unchanged to the superclass
 * constructor. It adds no behaviour of its own.
 */
package com.syladex.fc.main.data_manipulation.managers.backup

import app.util2.Logger
import android.content.Context
import com.syladex.fc.main.data_manipulation.managers.DataManipulationWorker
import com.syladex.fc.main.data_manipulation.managers.WorkerListenerManager
import com.syladex.fc.main.data_manipulation.managers.WorkerObserverManager
import com.syladex.fc.main.data_manipulation.manipulators.backup.AutoBackupManipulator
import com.syladex.fc.main.intents.backup.AutoBackupDataIntent

class AutoBackupManager(
    context: Context,
    log: Logger,
    workerListenerManager: WorkerListenerManager,
    workerObserverManager: WorkerObserverManager,
) : DataManipulationWorker<AutoBackupDataIntent>(
    context,
    log,
    TAG,
    AutoBackupManipulator::class.java,
    workerListenerManager,
    workerObserverManager
) {
    /**
     * TAG sits in the companion object so that the superclass constructor call can read it before
     * any instance exists.
     */
    companion object {
        const val TAG = "AutoBackupManager"
    }
}
