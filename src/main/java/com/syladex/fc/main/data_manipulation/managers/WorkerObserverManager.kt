/*
 * Observes background work by worker tag and turns each update into listener calls: progress while
 * running, onFinish(true) on success, onError on failure or cancellation. The last uuid and state
 * seen per tag are kept in memory and persisted to preferences. That lets a finished result that
 * was already delivered be skipped when the same update is seen again, including after a restart.
 * create must run before registerObserver so the saved states are in place.
 */
package com.syladex.fc.main.data_manipulation.managers

import app.util2.Logger as c_2
import android.content.Context

import androidx.lifecycle.C_2
import androidx.lifecycle.y_2
import androidx.work.D_2
import androidx.work.E_2

import com.syladex.fc.main.data_manipulation.types.WorkerTag
import com.syladex.fc.main.intents.ProgressDataIntent
import com.syladex.fc.preferences.WorkerObserverInfo
import com.syladex.fc.preferences.WorkerObserversPreferences

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.concurrent.ConcurrentHashMap

class WorkerObserverManager(
    context: Context,
    private val _log: c_2,
    private val _workerListenerManager: WorkerListenerManager,
    private val _workerObserversPreferences: WorkerObserversPreferences,
) {

    private val _applicationContext = context.applicationContext
    /**
     * Holds one observer per tag value; a second registration for a tag logs an error and
     * overwrites the entry.
     */
    private val _observers: MutableMap<String, C_2<List<D_2>>> = mutableMapOf()
    /**
     * A ConcurrentHashMap, so saveLastStates can iterate it on a background coroutine while
     * observer callbacks keep writing to it.
     */
    private val _lastStates: MutableMap<String, WorkerInfo> = ConcurrentHashMap() //workerTag - last uuid and state

    data class WorkerInfo(val uuid: String, val state: D_2.c_2)

    private fun addObserver(workerTag: WorkerTag, observer: C_2<List<D_2>>) {
        checkUniqueness(workerTag)
        _observers[workerTag.value] = observer
    }

    /**
     * Only logs a duplicate; it does not stop the caller from replacing the observer.
     */
    private fun checkUniqueness(workerTag: WorkerTag) {
        val isWorkerIdNotUnique = _observers.keys.firstOrNull { it == workerTag.value } != null
        if (isWorkerIdNotUnique) {
            _log.error("WorkerObserverManager::checkUniqueness workerTag = $workerTag is duplicated", Exception())
        }
    }

    // A finished state of the same work has already been delivered to the listeners
    private fun isAlreadyInformed(workerTag: WorkerTag, info: D_2): Boolean {
        // For example, with (uuid X, SUCCEEDED) stored, a repeated SUCCEEDED for X returns true
        // and is skipped, while SUCCEEDED for a new uuid Y returns false; RUNNING always returns
        // false.
        val isNotRunning = info.c() != D_2.c_2.RUNNING
        val sameState = _lastStates[workerTag.value]?.state == info.c()
        val sameUUID = _lastStates[workerTag.value]?.uuid == info.a().toString()
        return isNotRunning && sameState && sameUUID
    }

    private fun loadLastStates() {
        // runBlocking makes create wait until the saved states are loaded, so deduplication works
        // from the first update.
        runBlocking {
            _workerObserversPreferences.load().forEach {
                _lastStates[it.tag] = WorkerObserverManager.WorkerInfo(it.uuid, it.state)
            }
        }
    }

    private fun saveLastState(workerTag: WorkerTag, info: D_2) {
        // The in-memory map updates at once, but the write to preferences happens later in a
        // launched coroutine that snapshots the whole map.
        _lastStates[workerTag.value] = WorkerInfo(info.a().toString(), info.c())
        saveLastStates()
    }

    private fun saveLastStates() {
        // Each save starts a new coroutine in its own scope, so overlapping saves may finish in
        // any order.
        CoroutineScope(Dispatchers.Default).launch {
            val states = mutableListOf<WorkerObserverInfo>()
            for(entry in _lastStates.entries) {
                states.add(WorkerObserverInfo(entry.key, entry.value.uuid, entry.value.state))
            }
            _workerObserversPreferences.save(states)
        }
    }

    fun create() {
        loadLastStates()
    }

    fun registerObserver(workerTag: WorkerTag) {
        // An empty tag is ignored, and no observer is created.
        if (workerTag.value.isNotEmpty()) {
            val workManager = E_2.f(_applicationContext)
            val infosLiveData: y_2<List<D_2>> = workManager.i(workerTag.value)
            val observer = object: C_2<List<D_2>> {
                override fun onChanged(value: List<D_2>) {
                    // Several entries mean the tag matched more than one work item; only the first
                    // is used.
                    if (value.size > 1) {
                        _log.error("WorkerObserverManager::registerObserver the observed objects are not UNIQUE", Exception())
                    }
                    if (value.isNotEmpty()) {
                        val info = value.first()
                        when (info.c()) {
                            D_2.c_2.RUNNING -> {
                                // Progress is read from the work's progress data, and every
                                // RUNNING update is forwarded without deduplication.
                                val dataIntent = ProgressDataIntent(info.b())
                                val progress = dataIntent.getProgress()
                                _workerListenerManager.getListeners(workerTag)?.forEach {
                                    it.lister.onProgress(progress)
                                }
                            }
                            D_2.c_2.ENQUEUED -> {}
                            D_2.c_2.SUCCEEDED -> {
                                if (!isAlreadyInformed(workerTag, info)) {
                                    _workerListenerManager.getListeners(workerTag)?.forEach {
                                        it.lister.onFinish(true)
                                    }
                                }
                            }
                            // Failure and cancellation both reach listeners as onError; this
                            // observer never calls onFinish(false).
                            D_2.c_2.FAILED -> {
                                if (!isAlreadyInformed(workerTag, info)) {
                                    _workerListenerManager.getListeners(workerTag)?.forEach {
                                        it.lister.onError()
                                    }
                                }
                            }
                            D_2.c_2.BLOCKED -> {}
                            D_2.c_2.CANCELLED -> {
                                if (!isAlreadyInformed(workerTag, info)) {
                                    _workerListenerManager.getListeners(workerTag)?.forEach {
                                        it.lister.onError()
                                    }
                                }
                            }
                        }
                        // Every state is saved, including ENQUEUED, BLOCKED and RUNNING, so the
                        // stored pair is always the latest one seen, and a finished state is
                        // skipped only when it repeats directly.
                        saveLastState(workerTag, info)
                    }
                }
            }
            // The observer is stored before it is attached to the work's updates.
            addObserver(workerTag, observer)
            infosLiveData.j(observer)
        }
    }
}
