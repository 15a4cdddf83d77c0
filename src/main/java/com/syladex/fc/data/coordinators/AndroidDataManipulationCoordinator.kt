/*
 * Exposes one manager per data operation, covering backup and the copy, move, merge and delete of
 * records or categories. Each manager is built on first access and wired to one shared
 * WorkerListenerManager and one shared WorkerObserverManager. The observer manager gets its
 * create() call as soon as it is first needed. init() registers observers for the work ids of all
 * nine managers once per instance. haveJobsRunning and cancelAllJobs query WorkManager for work
 * tagged DataManipulationWorkerId through a one-shot LiveData observer.
 */
package com.syladex.fc.data.coordinators

import android.content.Context

import androidx.lifecycle.Observer

import com.syladex.fc.infrastructure.preferences.WorkerObserversPreferences
import com.syladex.fc.services.data_manipulation.managers.DataManipulationWorker
import com.syladex.fc.services.data_manipulation.managers.WorkerListenerManager
import com.syladex.fc.services.data_manipulation.managers.WorkerObserverManager
import com.syladex.fc.services.data_manipulation.managers.backup.AutoBackupManager
import com.syladex.fc.services.data_manipulation.managers.copy.CopyCategoriesManager
import com.syladex.fc.services.data_manipulation.managers.copy.CopyRecordsManager
import com.syladex.fc.services.data_manipulation.managers.delete.DeleteCategoriesManager
import com.syladex.fc.services.data_manipulation.managers.delete.DeleteRandomRecordsManager
import com.syladex.fc.services.data_manipulation.managers.delete.DeleteRecordsManager
import com.syladex.fc.services.data_manipulation.managers.merge.MergeCategoriesManager
import com.syladex.fc.services.data_manipulation.managers.move.MoveCategoriesManager
import com.syladex.fc.services.data_manipulation.managers.move.MoveRecordsManager

import androidx.work.WorkInfo

import androidx.work.WorkManager


import app.util2.Logger
class AndroidDataManipulationCoordinator(
    context: Context,
    workerObserversPreferences: WorkerObserversPreferences,
    log: Logger
) : DataManipulationCoordinator {

    /**
     * Guards init so the nine observer registrations happen only on the first call.
     */
    private var _inited = false

    private val _applicationContext: Context = context.applicationContext
    private val _log: Logger = log
    private val _workerObserversPreferences: WorkerObserversPreferences = workerObserversPreferences

    /**
     * One listener instance, shared by the observer manager and every operation manager, so they
     * all report through the same object.
     */
    private val _workerListenerManager: WorkerListenerManager by lazy {
        WorkerListenerManager(
            _log
        )
    }

    /**
     * create() runs inside apply, so whichever caller touches this first, init or a manager,
     * receives an already created observer manager.
     */
    private val _workerObserverManager: WorkerObserverManager by lazy {
        WorkerObserverManager(
            _applicationContext,
            _log,
            _workerListenerManager,
            _workerObserversPreferences
        ).apply {
            create()
        }
    }

    /**
     * Kotlin's lazy, synchronized by default, constructs each manager on first access and returns
     * that same instance afterwards.
     */
    override val autoBackup: AutoBackupManager by lazy {
        AutoBackupManager(
            _applicationContext,
            _log,
            _workerListenerManager,
            _workerObserverManager
        )
    }

    override val copyRecords: CopyRecordsManager by lazy {
        CopyRecordsManager(
            _applicationContext,
            _log,
            _workerListenerManager,
            _workerObserverManager
        )
    }

    override val copyCategories: CopyCategoriesManager by lazy {
        CopyCategoriesManager(
            _applicationContext,
            _log,
            _workerListenerManager,
            _workerObserverManager
        )
    }

    override val moveRecords: MoveRecordsManager by lazy {
        MoveRecordsManager(
            _applicationContext,
            _log,
            _workerListenerManager,
            _workerObserverManager
        )
    }

    override val moveCategories: MoveCategoriesManager by lazy {
        MoveCategoriesManager(
            _applicationContext,
            _log,
            _workerListenerManager,
            _workerObserverManager
        )
    }

    override val mergeCategories: MergeCategoriesManager by lazy {
        MergeCategoriesManager(
            _applicationContext,
            _log,
            _workerListenerManager,
            _workerObserverManager
        )
    }

    override val deleteRecords: DeleteRecordsManager by lazy {
        DeleteRecordsManager(
            _applicationContext,
            _log,
            _workerListenerManager,
            _workerObserverManager
        )
    }

    override val deleteRandomRecords: DeleteRandomRecordsManager by lazy {
        DeleteRandomRecordsManager(
            _applicationContext,
            _log,
            _workerListenerManager,
            _workerObserverManager
        )
    }

    override val deleteCategories: DeleteCategoriesManager by lazy {
        DeleteCategoriesManager(
            _applicationContext,
            _log,
            _workerListenerManager,
            _workerObserverManager
        )
    }

    /**
     * Answers asynchronously: the observer handles only the first emitted list, detaches, then
     * passes the result to onResult. observeForever must be called on the main thread, as LiveData
     * requires.
     */
    override fun haveJobsRunning(onResult: Function1<Boolean, Unit>) {
        val liveTag = WorkManager.getInstance(_applicationContext).getWorkInfosByTagLiveData("DataManipulationWorkerId")
        val observer = object : Observer<List<WorkInfo>> {
            override fun onChanged(value: List<WorkInfo>) {
                // true when at least one work item is not finished yet
                val hasJobs: Boolean = (value.find { !it.state.isFinished } != null)
                // Detaching makes the query one-shot; without it the observer would stay
                // registered and call onResult on every later change.
                liveTag.removeObserver(this)
                onResult.invoke(hasJobs)
            }
        }
        liveTag.observeForever(observer)
    }

    /**
     * Cancellation waits until the LiveData first emits, then cancels every work item tagged
     * DataManipulationWorkerId and detaches; the emitted list itself is never inspected.
     */
    override fun cancelAllJobs() {
        val liveTag = WorkManager.getInstance(_applicationContext).getWorkInfosByTagLiveData("DataManipulationWorkerId")
        val observer = object : Observer<List<WorkInfo>> {
            override fun onChanged(value: List<WorkInfo>) {
                WorkManager.getInstance(_applicationContext).cancelAllWorkByTag("DataManipulationWorkerId")
                liveTag.removeObserver(this)
            }
        }
        liveTag.observeForever(observer)
    }

    /**
     * Reading _workerObserverManager here forces its lazy creation; each registration uses the
     * work id that DataManipulationWorker derives from a manager's tag.
     */
    override fun init() {
        if (!_inited) {
            _workerObserverManager.also {
                it.registerObserver(DataManipulationWorker.getWorkIdByTag("AutoBackupManager"))
                it.registerObserver(DataManipulationWorker.getWorkIdByTag("CopyRecordsManager"))
                it.registerObserver(DataManipulationWorker.getWorkIdByTag("MoveRecordsManager"))
                it.registerObserver(DataManipulationWorker.getWorkIdByTag("DeleteRecordsManager"))
                it.registerObserver(DataManipulationWorker.getWorkIdByTag("DeleteRandomRecordsManager"))
                it.registerObserver(DataManipulationWorker.getWorkIdByTag("CopyCategoriesManager"))
                it.registerObserver(DataManipulationWorker.getWorkIdByTag("MoveCategoriesManager"))
                it.registerObserver(DataManipulationWorker.getWorkIdByTag("MergeCategoriesManager"))
                it.registerObserver(DataManipulationWorker.getWorkIdByTag("DeleteCategoriesManager"))
            }
        }
        _inited = true
    }
}
