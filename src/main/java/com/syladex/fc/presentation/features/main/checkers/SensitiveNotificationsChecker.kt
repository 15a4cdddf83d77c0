/*
 * Serialises tagged notifications so only one is active at a time. The head of the queue runs, and
 * the next runs on the UI thread after the caller reports completion via removeFirstNotification.
 */
package com.syladex.fc.presentation.features.main.checkers

import android.app.Activity

import java.util.LinkedList

open class SensitiveNotificationsChecker(private val _parentActivity: Activity) {
    data class QueueItem(val tag: String = "none", val runnable: Runnable? = null)

    private val _notificationQueue = LinkedList<QueueItem>()

    /**
     * This is a linear scan and is called only while holding the queue lock.
     */
    private fun containedNotification(tag: String): Boolean {
        var result = false
        for (notificationItem in _notificationQueue) {
            if (notificationItem.tag == tag) {
                result = true
                break
            }
        }
        return result
    }

    fun addNotification(tag: String, notificationItem: Runnable) {
        synchronized(_notificationQueue) {
            // A tag already queued, including the one now running, makes the call a no-op.
            if (!containedNotification(tag)) {
                val wasEmpty = _notificationQueue.isEmpty()
                _notificationQueue.add(QueueItem(tag, notificationItem))
                // only the head of the queue is shown; later items wait for removeFirstNotification
                if (wasEmpty) {
                    // This runs on the caller's thread while the lock is held.
                    notificationItem.run()
                }
            }
        }
    }

    fun clearAllNotifications() {
        synchronized(_notificationQueue) {
            _notificationQueue.clear()
        }
    }

    fun removeFirstNotification() {
        synchronized(_notificationQueue) {
            // removeFirst throws NoSuchElementException on an empty queue, for example after
            // clearAllNotifications.
            _notificationQueue.removeFirst()
            if (!_notificationQueue.isEmpty()) {
                _parentActivity.runOnUiThread(_notificationQueue.first().runnable)
            }
        }
    }

}
