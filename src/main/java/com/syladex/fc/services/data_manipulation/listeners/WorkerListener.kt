/*
 * Callbacks through which a worker reports progress, status, completion and errors.
 */
package com.syladex.fc.services.data_manipulation.listeners

interface WorkerListener {
    fun onProgress(progress: Int)
    fun onStatus(status: String)
    fun onFinish(success: Boolean)
    fun onError()
}
