/*
 * Holds one partial wake lock per tag, creating it on the first acquire and caching it for reuse.
 * The locks are not reference counted, so one release undoes any number of acquire calls for a
 * tag.
 */
package com.syladex.fc.infrastructure.services.platform

import android.content.Context
import android.os.PowerManager
import com.syladex.fc.domain.interfaces.WakeLockService

class AndroidWakeLockService(applicationContext: Context) : WakeLockService {
    private val _applicationContext = applicationContext.applicationContext
    private val _powerManager by lazy { _applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager }
    private val _locks = mutableMapOf<String, PowerManager.WakeLock>()

    override fun acquire(tag: String) {
        val wakeLock = _locks.getOrPut(tag) {
            _powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "${_applicationContext.packageName}:$tag"
            ).apply {
                setReferenceCounted(false)
            }
        }
        // The lock is acquired without a timeout and stays held until release is called with the
        // same tag.
        if (!wakeLock.isHeld) {
            wakeLock.acquire()
        }
    }

    override fun release(tag: String) {
        // An unknown tag does nothing. Released locks stay in the map and are reused by the next
        // acquire.
        _locks[tag]?.let { wakeLock ->
            if (wakeLock.isHeld) {
                wakeLock.release()
            }
        }
    }
}
