/*
 * Shows notifications one at a time in the order they are added. The first one added to an empty
 * queue runs at once on the caller's thread, and later ones wait. removeFirstNotification drops
 * the head and posts the next one to the UI thread. A tag already in the queue is ignored. All
 * queue access is synchronized on the list.
 */
package com.syladex.fc.main

import android.app.Activity
import java.util.LinkedList

/**
 * Encapsulates logic for managing user's notification.
 */
open class SensitiveNotificationsChecker(
    private val _parentActivity: Activity
) {

    private val _notificationQueue: LinkedList<QueueItem> = LinkedList<QueueItem>()

    data class QueueItem(
        val tag: String = "none",
        val runnable: Runnable? = null
    )

    private fun containedNotification(tag: String): Boolean {
        for (item: QueueItem in _notificationQueue) {
            if (item.tag == tag) return true
        }

        return false
    }

    fun addNotification(tag: String, notificationItem: Runnable) {
        synchronized(_notificationQueue) {
            if (containedNotification(tag) == false) {
                var isFirstMessage: Boolean = _notificationQueue.isEmpty()

                _notificationQueue.add(
                    QueueItem(
                        tag,
                        notificationItem
                    )
                )

                if (isFirstMessage) {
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
        var item: QueueItem

        synchronized(_notificationQueue) {
            // On an empty queue, LinkedList.removeFirst throws NoSuchElementException, so each
            // call must follow a notification that was queued.
            _notificationQueue.removeFirst()

            if (_notificationQueue.isEmpty() == false) {
                item = _notificationQueue.first
                _parentActivity.runOnUiThread(item.runnable)
            }
        }
    }



}
