/*
 * Callbacks through which a background data job reports finish, progress, status and errors.
 */
package com.syladex.fc.main.data_manipulation.listeners

interface WorkerListener {
    fun onFinish(success: Boolean)
    fun onProgress(progress: Int)
    fun onStatus(status: String)
    fun onError()
}
