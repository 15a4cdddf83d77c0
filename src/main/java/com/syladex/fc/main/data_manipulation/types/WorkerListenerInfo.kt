/*
 * Pairs a WorkerListener with the string id it is registered under.
 */
package com.syladex.fc.main.data_manipulation.types

import com.syladex.fc.main.data_manipulation.listeners.WorkerListener

data class WorkerListenerInfo(
    val listenerId: String,
    val lister: WorkerListener
) {
}
