/*
 * Pairs a WorkerListener with a string id, using value equality.
 */
package com.syladex.fc.services.data_manipulation.value_objects

import com.syladex.fc.services.data_manipulation.listeners.WorkerListener

data class WorkerListenerInfo(val listenerId: String, val lister : WorkerListener)
