/*
 * Turns WorkManager status updates for a worker tag into calls on the listeners held by
 * WorkerListenerManager. It also remembers the last state reported for each tag so that a finished
 * request is not announced twice. create() has to run first: it fills _lastStates from
 * WorkerObserversPreferences, and without it terminal states seen before are reported again.
 * registerObserver then attaches an observer whose callback dispatches by state and records each
 * update, which is written back to the preferences on a background coroutine.
 */
package com.syladex.fc.services.data_manipulation.managers

import android.content.Context
import androidx.lifecycle.Observer
import com.syladex.fc.infrastructure.preferences.WorkerObserverInfo
import com.syladex.fc.infrastructure.preferences.WorkerObserversPreferences
import com.syladex.fc.services.data_manipulation.intents.ProgressDataIntent
import com.syladex.fc.services.data_manipulation.value_objects.WorkerTag
import androidx.work.WorkInfo.State
import androidx.work.WorkInfo
import androidx.work.WorkManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.util2.Logger
import java.util.concurrent.ConcurrentHashMap

/**
 * Manager for handling WorkInfo observers
 * 
 * This class manages LiveData observers for WorkManager work requests,
 * providing progress tracking and completion notifications.
 * 
 * Features:
 * - Real-time progress tracking
 * - Completion and error notification
 * - Persistence of the last known states
 * 
 * @param context Android context for WorkManager access
 * @param _log Logger instance for error reporting
 * @param _workerListenerManager Manager for worker event listeners
 * @param _workerObserversPreferences Preferences for storing observer state
 */
class WorkerObserverManager(
    context: Context,
    private val _log: Logger,
    private val _workerListenerManager: WorkerListenerManager,
    private val _workerObserversPreferences: WorkerObserversPreferences
) {
    private val _applicationContext: Context = context.applicationContext
    private val _observers = mutableMapOf<String, Observer<List<WorkInfo>>>()
    data class WorkerInfo(val uuid: String, val state: State)
    /**
     * Maps the tag string to the uuid and state last seen. It is concurrent because the IO
     * coroutine in saveLastStates iterates it while observer callbacks write to it.
     */
    private val _lastStates = ConcurrentHashMap<String, WorkerInfo>()

    // true when this non-running state of the same work request was already reported
    private fun isAlreadyInformed(workerTag: WorkerTag, workInfo: WorkInfo): Boolean {
        // RUNNING is never suppressed, so progress is forwarded on every update. Example: request
        // A goes RUNNING then SUCCEEDED; the stored state is RUNNING, so success is reported and
        // stored. A repeated A SUCCEEDED update is then suppressed, but a later request B that
        // succeeds has another uuid and is reported.
        val condition1 = workInfo.state != State.RUNNING
        val condition2 = _lastStates[workerTag.value]?.let { it.state == workInfo.state } ?: false
        val condition3 = _lastStates[workerTag.value]?.let { it.uuid == workInfo.id.toString() } ?: false
        return condition1 && condition2 && condition3
    }

    private fun loadLastStates() {
        // runBlocking holds the caller until the stored states are read, and loaded entries
        // overwrite any existing entry with the same tag.
        runBlocking {
            val data = _workerObserversPreferences.load()
            data.forEach {
                _lastStates.put(it.tag, WorkerInfo(it.uuid, it.state))
            }
        }
    }

    private fun saveLastState(workerTag: WorkerTag, workInfo: WorkInfo) {
        _lastStates[workerTag.value] = WorkerInfo(workInfo.id.toString(), workInfo.state)
        saveLastStates()
    }

    private fun saveLastStates() {
        // Each call starts its own coroutine and saves a snapshot of the whole map, not just the
        // tag that changed.
        CoroutineScope(Dispatchers.IO).launch {
            val data = mutableListOf<WorkerObserverInfo>()
            _lastStates.forEach { (key, value) ->
                data.add(WorkerObserverInfo(key, value.uuid, value.state))
            }
            _workerObserversPreferences.save(data)
        }
    }

    fun create() {
        loadLastStates()
    }

    /**
     * Register observer for a specific worker tag
     * 
     * @param workerTag Tag of the worker to observe
     */
    fun registerObserver(workerTag: WorkerTag) {
        // A tag with no characters registers nothing.
        if (workerTag.value.length > 0) {
            val workManager = WorkManager.getInstance(_applicationContext)
            // live list of the work infos tagged with the worker tag
            val workInfos = workManager.getWorkInfosByTagLiveData(workerTag.value)

            val observer = object : Observer<List<WorkInfo>> {
                override fun onChanged(workInfo: List<WorkInfo>) {
                    // More than one matching request is only logged, and the first element is
                    // still used.
                    if (workInfo.size > 1) {
                        _log.error("WorkerObserverManager::registerObserver the observed objects are not UNIQUE", 
                                   Exception())
                    }
                    if (workInfo.isNotEmpty()) {
                        val workInfoObj = workInfo[0]

                        when (workInfoObj.state) {
                            State.RUNNING -> {
                                // Progress is read from the work's progress data on each RUNNING
                                // update and sent to every listener currently registered for the
                                // tag.
                                val progress = ProgressDataIntent(workInfoObj.progress).progress
                                _workerListenerManager.getListeners(workerTag)?.forEach {
                                    it.lister.onProgress(progress)
                                }
                            }

                            State.SUCCEEDED -> {
                                if (!isAlreadyInformed(workerTag, workInfoObj)) {
                                    _workerListenerManager.getListeners(workerTag)?.forEach {
                                        it.lister.onFinish(true)
                                    }
                                }
                            }

                            State.FAILED,
                            State.CANCELLED -> {
                                if (!isAlreadyInformed(workerTag, workInfoObj)) {
                                    _workerListenerManager.getListeners(workerTag)?.forEach {
                                        it.lister.onError()
                                    }
                                }
                            }

                            else -> {}
                        }
                        // Every non-empty update is stored, including RUNNING and states without a
                        // branch, so that isAlreadyInformed compares against the most recent
                        // state.
                        saveLastState(workerTag, workInfoObj)
                    }
                }
            }
            addObserver(workerTag, observer)
            // observeForever keeps the observer active without a lifecycle owner, so callbacks
            // continue until it is removed from the LiveData.
            workInfos.observeForever(observer)
        }

    }

    /**
     * Add observer to internal map
     */
    private fun addObserver(workerTag: WorkerTag, observer: Observer<List<WorkInfo>>) {
        // A duplicate tag is logged, and its map entry is then replaced by the new observer.
        checkUniqueness(workerTag)
        _observers[workerTag.value] = observer
    }

    /**
     * Check for duplicate observers
     */
    private fun checkUniqueness(workerTag: WorkerTag) {
        if (_observers.containsKey(workerTag.value)) {
            _log.error("WorkerObserverManager::checkUniqueness workerTag = $workerTag is duplicated", 
                        Exception())
        }
    }
}
