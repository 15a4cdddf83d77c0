/*
 * Keeps, for each worker tag, a list of listeners identified by listener id.
 * DataManipulationWorker adds and removes entries here, and WorkerObserverManager reads them
 * through getListeners to deliver worker updates.
 */
package com.syladex.fc.main.data_manipulation.managers

import app.util2.Logger as c_2
import com.syladex.fc.main.data_manipulation.listeners.WorkerListener
import com.syladex.fc.main.data_manipulation.types.WorkerListenerInfo
import com.syladex.fc.main.data_manipulation.types.WorkerTag

class WorkerListenerManager (
    private val _log: c_2
) {

    private val _workerListeners: MutableMap<WorkerTag, MutableList<WorkerListenerInfo>> = mutableMapOf()

    /**
     * Appends without checking ids, so calling this directly can store duplicates;
     * registerListener is the checked path.
     */
    fun addListener(workerTag: WorkerTag, listenerId: String, listener: WorkerListener) {
        if (!_workerListeners.containsKey(workerTag)) {
            _workerListeners[workerTag] = mutableListOf()
        }
        _workerListeners[workerTag]?.add(
            WorkerListenerInfo(
                listenerId,
                listener
            )
        )
    }

    fun containListener(workerTag: WorkerTag, listenerId: String): Boolean {
        return _workerListeners[workerTag]?.firstOrNull { it.listenerId == listenerId } != null
    }

    /**
     * Builds a fresh flat list, so changing it leaves the stored lists untouched, though the
     * listener objects are shared.
     */
    fun getAllListeners(): List<WorkerListenerInfo> {
        val output: MutableList<WorkerListenerInfo> = mutableListOf()
        _workerListeners.values.forEach{ output.addAll(it) }
        return output
    }

    /**
     * Returns the stored list itself, or null if nothing was ever added for the tag, so changes
     * made through it alter the registry.
     */
    fun getListeners(workerTag: WorkerTag): MutableList<WorkerListenerInfo>? {
        return _workerListeners[workerTag]
    }

    /**
     * Duplicate ids are refused: the first listener stays and only a debug message is logged.
     */
    fun registerListener(workerTag: WorkerTag, listenerId: String, listener: WorkerListener) {
        val hasListener = _workerListeners[workerTag]?.firstOrNull { it.listenerId == listenerId } != null
        if (!hasListener) {
            addListener(workerTag, listenerId, listener)
        } else
            _log.debug("AndroidDataManipulatorManager::registerListener cannot add the same listener")
    }

    /**
     * Unknown tags are ignored; the tag's list remains even when it becomes empty.
     */
    fun removeListener(workerTag: WorkerTag, listenerId: String) {
        getListeners(workerTag)?.apply {
            removeAll { it.listenerId == listenerId }
        }
    }
}
