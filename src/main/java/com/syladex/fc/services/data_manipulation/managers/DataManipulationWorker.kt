package com.syladex.fc.services.data_manipulation.managers

import androidx.work.OneTimeWorkRequest
import android.content.Context
import com.syladex.fc.services.data_manipulation.intents.GeneralDataIntent
import com.syladex.fc.services.data_manipulation.listeners.WorkerListener
import com.syladex.fc.services.data_manipulation.value_objects.WorkerTag
import com.syladex.fc.services.data_manipulation.value_objects.WorkerUUID
import androidx.work.OutOfQuotaPolicy
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import app.util2.Logger

/**
 * Base class for data manipulation workers
 * 
 * This class enqueues a unique WorkManager request for the given worker class
 * and manages the listeners registered for that worker.
 * 
 * @param context Android context
 * @param _log Logger instance for reporting invalid input data
 * @param managerClassTag Tag for logging, also used to build the worker id
 * @param _workerClass WorkManager worker class to execute
 * @param _workerListenerManager Manager for worker event listeners
 * @param _workerObserverManager Manager for WorkInfo observers
 */
abstract class DataManipulationWorker<DATA_INTENT_TYPE : GeneralDataIntent>(
    context: Context,
    private val _log: Logger,
    managerClassTag: String,
    private val _workerClass: Class<out ListenableWorker>,
    private val _workerListenerManager: WorkerListenerManager,
    private val _workerObserverManager: WorkerObserverManager) {

    private val _classTag = managerClassTag
    /**
     * The id is derived from the tag, so every instance built with the same tag shares one unique
     * work name and one set of listeners.
     */
    private val workerId: WorkerTag = getWorkIdByTag(managerClassTag)
    private val _applicationContext: Context = context.getApplicationContext()

    /**
     * Get worker ID
     */
    fun getWorkerId(): WorkerTag = workerId

    

    /**
     * Register listener for worker events
     */
    fun registerListener(listenerId: String, listener: WorkerListener) {
        // Replace rather than keep: the manager's registerListener ignores an id that already
        // exists, so the old entry is removed first and the new listener wins.
        if (_workerListenerManager.containListener(workerId, listenerId)) {
            _workerListenerManager.removeListener(workerId, listenerId)
        }
        _workerListenerManager.registerListener(workerId, listenerId, listener)
    }

    /**
     * Remove listener for worker events
     */
    fun removeListener(listenerId: String) {
        _workerListenerManager.removeListener(workerId, listenerId)
    }

    /**
     * Run the worker with optional expedited execution
     * 
     * @param inputIntent Input data for the worker
     * @param runInForeground Whether to request expedited execution
     * @return WorkerUUID for tracking the work request
     */
    fun runWorker(inputIntent: DATA_INTENT_TYPE, runInForeground: Boolean = false): WorkerUUID {
        val workBuilder = OneTimeWorkRequest.Builder(_workerClass)
        // Stays the default value when the data is invalid, so callers get an empty id and nothing
        // is enqueued.
        var result = WorkerUUID()

        if (inputIntent.isDataValid()) {
            val data: Data = inputIntent.getData()
            workBuilder.setInputData(data)
            // tag the request with the worker id and the common worker tag
            workBuilder.addTag(workerId.value)
            // Every request carries both its own worker id and this shared tag.
            workBuilder.addTag(dataManipulationWorkerId)
            if (runInForeground) {
                // request expedited execution
                // Only the foreground path changes these fields; otherwise the request keeps the
                // builder's defaults.
                workBuilder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            }

            // The returned id is read from this same built request, so it matches the work that
            // gets enqueued.
            val request = workBuilder.build()
            result = WorkerUUID(request.id)
            // enqueue under the worker id, replacing existing work
            WorkManager.getInstance(_applicationContext).enqueueUniqueWork(workerId.value,
                   ExistingWorkPolicy.REPLACE,
                   request)

        } else {
            // Invalid input is only logged, with an Exception for the stack trace, and never
            // throws.
            _log.error("${_classTag}::runWorker data is not valid", Exception())
        }
        return result
    }

    companion object {
        const val dataManipulationWorkerId: String = "DataManipulationWorkerId"

        /**
         * Generate worker ID by tag
         */
        fun getWorkIdByTag(tag: String): WorkerTag {
            // Uppercasing makes "Import" and "import" map to the same id, "IMPORT_WORKER_ID".
            return WorkerTag("${tag.uppercase()}_WORKER_ID")
        }
    }
}
