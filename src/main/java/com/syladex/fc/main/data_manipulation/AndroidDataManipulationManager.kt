/*
 * Coordinates the data-manipulation operations: backup, and copy, move and delete of records and
 * categories. It lazily creates one WorkerListenerManager and one WorkerObserverManager, and every
 * operation manager receives these same two instances. init registers, once, an observer for each
 * operation's work. cancelAllJobs and haveJobsRunning query WorkManager for work tagged
 * "DataManipulationWorkerId" through a LiveData observer that removes itself after its first
 * callback. Operation managers are built on first access, and the shared observer manager is
 * created on whichever access happens first.
 */
package com.syladex.fc.main.data_manipulation

import app.util2.Logger as c_2
import android.content.Context
import androidx.lifecycle.Observer
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.syladex.fc.main.data_manipulation.managers.DataManipulationManager
import com.syladex.fc.main.data_manipulation.managers.DataManipulationWorker
import com.syladex.fc.main.data_manipulation.managers.WorkerListenerManager
import com.syladex.fc.main.data_manipulation.managers.WorkerObserverManager
import com.syladex.fc.main.data_manipulation.managers.backup.AutoBackupManager
import com.syladex.fc.main.data_manipulation.managers.copy.CopyCategoriesManager
import com.syladex.fc.main.data_manipulation.managers.copy.CopyRecordsManager
import com.syladex.fc.main.data_manipulation.managers.delete.DeleteCategoriesManager
import com.syladex.fc.main.data_manipulation.managers.delete.DeleteRandomRecordsManager
import com.syladex.fc.main.data_manipulation.managers.delete.DeleteRecordsManager
import com.syladex.fc.main.data_manipulation.managers.move.MoveCategoriesManager
import com.syladex.fc.main.data_manipulation.managers.move.MoveRecordsManager
import com.syladex.fc.preferences.WorkerObserversPreferences

class AndroidDataManipulationManager(
    context: Context,
    workerObserversPreferences: WorkerObserversPreferences,
    log: c_2
) : DataManipulationManager {

    private var _inited = false
    /**
     * Only the application context is kept, so an Activity passed in as context is not retained by
     * this manager.
     */
    private val _applicationContext = context.applicationContext
    private val _log = log
    private val _workerObserversPreferences = workerObserversPreferences

    private val _workerListenerManager by lazy {
        WorkerListenerManager(_log)
    }

    /**
     * create() is called exactly once, when the first caller (init or any operation manager)
     * touches this property.
     */
    private val _workerObserverManager by lazy {
        WorkerObserverManager(_applicationContext, _log, _workerListenerManager, _workerObserversPreferences)
            .also { it.create() }
    }

    /**
     * Only the first call registers observers, and later calls change nothing. Each key comes from
     * a manager class's simpleName, so renaming one of these classes changes which work is
     * observed.
     */
    override fun init() {
        if (!_inited) {
            // Register observers for the work of each manager
            _workerObserverManager.registerObserver(DataManipulationWorker.getWorkIdByTag(AutoBackupManager::class.java.simpleName))
            _workerObserverManager.registerObserver(DataManipulationWorker.getWorkIdByTag(CopyRecordsManager::class.java.simpleName))
            _workerObserverManager.registerObserver(DataManipulationWorker.getWorkIdByTag(MoveRecordsManager::class.java.simpleName))
            _workerObserverManager.registerObserver(DataManipulationWorker.getWorkIdByTag(DeleteRecordsManager::class.java.simpleName))
            _workerObserverManager.registerObserver(DataManipulationWorker.getWorkIdByTag(DeleteRandomRecordsManager::class.java.simpleName))

            _workerObserverManager.registerObserver(DataManipulationWorker.getWorkIdByTag(CopyCategoriesManager::class.java.simpleName))
            _workerObserverManager.registerObserver(DataManipulationWorker.getWorkIdByTag(MoveCategoriesManager::class.java.simpleName))
            _workerObserverManager.registerObserver(DataManipulationWorker.getWorkIdByTag(DeleteCategoriesManager::class.java.simpleName))
        }
        _inited = true
    }

    override fun cancelAllJobs() {
        // LiveData.observeForever must be called on the main thread, so this method carries that
        // precondition.
        val liveTag = WorkManager.getInstance(_applicationContext).getWorkInfosByTagLiveData("DataManipulationWorkerId")
        liveTag.observeForever(object : Observer<List<WorkInfo>> {
            override fun onChanged(value: List<WorkInfo>) {
                // The emitted list is ignored and all work with the tag is cancelled on the first
                // emission. The observer then removes itself so that cancellation happens only
                // once.
                WorkManager.getInstance(_applicationContext).cancelAllWorkByTag("DataManipulationWorkerId")
                liveTag.removeObserver(this)
            }
        })
    }

    /**
     * The result arrives asynchronously through onResult, after WorkManager's first emission for
     * the tag, and never as a return value.
     */
    override fun haveJobsRunning(onResult: (Boolean) -> Unit) {
        val liveTag = WorkManager.getInstance(_applicationContext).getWorkInfosByTagLiveData("DataManipulationWorkerId")
        liveTag.observeForever(object : Observer<List<WorkInfo>> {
            override fun onChanged(value: List<WorkInfo>) {
                // Work counts as running if any WorkInfo is not finished. For example, [SUCCEEDED,
                // ENQUEUED] gives true, while an empty list or one with only SUCCEEDED, FAILED or
                // CANCELLED entries gives false.
                val workState = value.firstOrNull { !it.state.isFinished }
                // Removing the observer before invoking onResult means later state changes cannot
                // call onResult a second time.
                liveTag.removeObserver(this)

                onResult.invoke(workState != null)
            }
        })
    }

    /**
     * Each operation manager is built once, on first access, with the shared listener and observer
     * managers, so their work is tracked by the observers that init registered.
     */
    override val autoBackup: AutoBackupManager by lazy {
        AutoBackupManager(_applicationContext, _log, _workerListenerManager, _workerObserverManager)
    }

    override val copyRecords: CopyRecordsManager by lazy {
        CopyRecordsManager(_applicationContext, _log, _workerListenerManager, _workerObserverManager)
    }

    override val moveRecords: MoveRecordsManager by lazy {
        MoveRecordsManager(_applicationContext, _log, _workerListenerManager, _workerObserverManager)
    }

    override val deleteRecords: DeleteRecordsManager by lazy {
        DeleteRecordsManager(_applicationContext, _log, _workerListenerManager, _workerObserverManager)
    }

    override val deleteRandomRecords: DeleteRandomRecordsManager by lazy {
        DeleteRandomRecordsManager(_applicationContext, _log, _workerListenerManager, _workerObserverManager)
    }

    override val copyCategories: CopyCategoriesManager by lazy {
        CopyCategoriesManager(_applicationContext, _log, _workerListenerManager, _workerObserverManager)
    }

    override val moveCategories: MoveCategoriesManager by lazy {
        MoveCategoriesManager(_applicationContext, _log, _workerListenerManager, _workerObserverManager)
    }

    override val deleteCategories: DeleteCategoriesManager by lazy {
        DeleteCategoriesManager(_applicationContext, _log, _workerListenerManager, _workerObserverManager)
    }
}
