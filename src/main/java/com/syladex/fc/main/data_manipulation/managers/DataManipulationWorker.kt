/*
 * Schedules one worker class as named background work and connects listeners to it. The worker tag
 * derived from the class tag does several jobs: it tags each request, names the unique work, and
 * keys the listeners in WorkerListenerManager. WorkerObserverManager later uses the same tag to
 * observe the work. Subclasses fix the intent type that supplies the input data.
 */
package com.syladex.fc.main.data_manipulation.managers

import app.util2.Logger as c_2
import android.content.Context

import androidx.work.E_2
import androidx.work.i_2
import androidx.work.r_2
import androidx.work.v_2
import androidx.work.x_2

import com.syladex.fc.main.data_manipulation.listeners.WorkerListener
import com.syladex.fc.main.data_manipulation.types.WorkerTag
import com.syladex.fc.main.data_manipulation.types.WorkerUUID
import com.syladex.fc.main.intents.GeneralDataIntent

abstract class DataManipulationWorker<DATA_INTENT_TYPE : GeneralDataIntent>(
    context: Context,
    private val _log: c_2,
    private val _classTag: String,
    private val _workerClass: Class<out r_2>,
    private val _workerListenerManager: WorkerListenerManager,
    private val _workerObserverManager: WorkerObserverManager,
) {
    /**
     * For example, a class tag "copy" gives WorkerTag("COPY_WORKER_ID").
     */
    val workerId: WorkerTag = getWorkIdByTag(_classTag)
    private val _applicationContext: Context = context.applicationContext

    companion object {
        const val dataManipulationWorkerId: String = "DataManipulationWorkerId"
        fun getWorkIdByTag(tag: String) = WorkerTag(tag.uppercase() + "_WORKER_ID")
    }

    /**
     * A listener with the same id is removed first, so re-registering swaps the callback. Without
     * this, registerListener would log and keep the old callback.
     */
    fun registerListener(listenerId: String, listener: WorkerListener) {
        if (_workerListenerManager.containListener(workerId, listenerId)) {
            _workerListenerManager.removeListener(workerId, listenerId)
        }
        _workerListenerManager.registerListener(workerId, listenerId, listener)
    }

    fun removeListener(listenerId: String) {
        _workerListenerManager.removeListener(workerId, listenerId)
    }

    /**
     * Returns the new request's id, or an empty WorkerUUID when the intent's data is invalid; in
     * that case nothing is scheduled and an error is logged.
     */
    fun runWorker(inputIntent: DATA_INTENT_TYPE, runInForeground: Boolean = false): WorkerUUID {
        var requestBuilder: v_2.a_2 = v_2.a_2(_workerClass)
        if (inputIntent.isDataValid()) {
            // The request carries the worker's own tag, which observers look it up by, plus the
            // shared dataManipulationWorkerId tag common to every such job.
            requestBuilder = requestBuilder.l(inputIntent.data)
                .a(workerId.value)
                .a(dataManipulationWorkerId)
            if (runInForeground) {
                requestBuilder = requestBuilder.j(x_2.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            }
            val saveRequest = requestBuilder.b()

            val workerUUID = WorkerUUID(saveRequest.a())
            val workManager = E_2.f(_applicationContext)
            // Enqueued as unique work named by the worker tag with REPLACE, so starting the same
            // worker again takes the place of an earlier run under that name.
            workManager.d(workerId.value, i_2.REPLACE, saveRequest)
            return workerUUID
        } else {
            _log.error("${_classTag}::runWorker data is not valid", Exception())
        }
        return WorkerUUID()
    }
}
