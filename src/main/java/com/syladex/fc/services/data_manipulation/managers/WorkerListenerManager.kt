/*
 * Keeps, for each worker tag, a list of listener entries identified by a listener id, and lets
 * callers check, add, list and remove them. registerListener is the guarded entry point, while
 * addListener appends without checking and creates a tag's list the first time it is used.
 */
package com.syladex.fc.services.data_manipulation.managers

import com.syladex.fc.services.data_manipulation.listeners.WorkerListener
import com.syladex.fc.services.data_manipulation.value_objects.WorkerListenerInfo
import com.syladex.fc.services.data_manipulation.value_objects.WorkerTag
import app.util2.Logger

/**
 * Manager for handling multiple worker listeners
 */
class WorkerListenerManager(
    private val _log: Logger
) {
    // WorkerTag can have multiple listeners
    private val _workerListeners = mutableMapOf<WorkerTag, MutableList<WorkerListenerInfo>>()

    fun containListener(workerTag: WorkerTag, listenerId: String): Boolean = 
        _workerListeners[workerTag]?.firstOrNull { it.listenerId == listenerId } != null

    fun getAllListeners(): List<WorkerListenerInfo> {
        val result = mutableListOf<WorkerListenerInfo>()
        _workerListeners.forEach { (_, infos) -> result.addAll(infos) }
        return result
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through it alter the
     * manager's state. It is null only when no listener was ever added for the tag.
     */
    fun getListeners(workerTag: WorkerTag): MutableList<WorkerListenerInfo>? = _workerListeners[workerTag]

    fun addListener(workerTag: WorkerTag, listenerId: String, listener: WorkerListener) { 
        if (!_workerListeners.containsKey(workerTag)) {
            _workerListeners[workerTag] = mutableListOf()
        }
        _workerListeners[workerTag]?.add(WorkerListenerInfo(listenerId, listener))
    }

    /**
     * Registering an id that already exists is only logged and ignored, so the first listener
     * stays; to replace a listener, remove it first.
     */
    fun registerListener(workerTag: WorkerTag, listenerId: String, listener: WorkerListener) {
        val listenerInfo = _workerListeners[workerTag]?.firstOrNull{it.listenerId == listenerId}

        if (listenerInfo == null) {
            addListener(workerTag, listenerId, listener)
        } else {
            _log.debug("AndroidDataManipulatorManager::registerListener cannot add the same listener")
        }
    }

    /**
     * Removes every entry with that id. An unknown tag or id does nothing, and the tag keeps its
     * list even when it becomes empty.
     */
    fun removeListener(workerTag: WorkerTag, listenerId: String) {
        getListeners(workerTag)?.removeAll { it.listenerId == listenerId }
    }
}
