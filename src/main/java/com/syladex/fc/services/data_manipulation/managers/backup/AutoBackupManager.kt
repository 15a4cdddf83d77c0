/*
 * Binds AutoBackupDataIntent to AutoBackupManipulator by subclassing DataManipulationWorker and
 * adds no members, so all behavior comes from that base class.
 */
package com.syladex.fc.services.data_manipulation.managers.backup

import android.content.Context
import app.util2.Logger
import com.syladex.fc.services.data_manipulation.intents.backup.AutoBackupDataIntent
import com.syladex.fc.services.data_manipulation.managers.DataManipulationWorker
import com.syladex.fc.services.data_manipulation.managers.WorkerListenerManager
import com.syladex.fc.services.data_manipulation.managers.WorkerObserverManager
import com.syladex.fc.services.data_manipulation.manipulators.backup.AutoBackupManipulator

/**
 * Forwards its four arguments unchanged and inserts TAG and the manipulator class after log, in
 * the order the base constructor takes them.
 */
class AutoBackupManager(
    context: Context,
    log: Logger,
    workerListenerManager: WorkerListenerManager,
    workerObserverManager: WorkerObserverManager
) : DataManipulationWorker<AutoBackupDataIntent>(
    context,
    log,
    TAG,
    AutoBackupManipulator::class.java,
    workerListenerManager,
    workerObserverManager
) {
    companion object {
        /**
         * Kept in the companion so it can be read inside the superclass call, before the instance
         * exists.
         */
        const val TAG = "AutoBackupManager"
    }
}
