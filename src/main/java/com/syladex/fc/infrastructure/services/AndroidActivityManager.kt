/*
 * Tracks live activities in a stack with at most one entry per class, so callers can read the top
 * activity, count entries or finish all but the bottom one. Push and remove both locate entries
 * through findActivityIndex.
 */
package com.syladex.fc.infrastructure.services

import android.app.Activity

import com.syladex.fc.main.MainActivity
import com.syladex.fc.mvp.base.BaseService
import com.syladex.fc.util.ActivityInformation

import kotlinx.coroutines.CoroutineScope

import app.util2.Logger
import java.util.Stack

class AndroidActivityManager(
    private val log: Logger,
    parentCoroutineScope: CoroutineScope
) : BaseService(parentCoroutineScope) {
    private val activityStack = Stack<Activity>()

    /**
     * Returns the stack position of the first entry of the same class, or -1; every MainActivity
     * instance counts as the same entry.
     */
    private fun findActivityIndex(activity: Activity): Int {
        var index = 0

        if (ActivityInformation(activity).isActivityByName(MainActivity::class.java.name)) {
            for (stackActivity in this.activityStack) {
                if (ActivityInformation(stackActivity).isActivityByName(MainActivity::class.java.name)) {
                    return index
                }
                ++index
            }
        } else {
            for (stackActivity in this.activityStack) {
                if (stackActivity.componentName.className == activity.componentName.className) {
                    return index
                }
                ++index
            }
        }

        return -1
    }

    private fun printStack() {
        log.error("===> -----------------------------------")
        var index = 0
        for (activity in activityStack) {
            log.error("===> ${index++} activity: ${activity.localClassName}")
        }
        log.error("===> -----------------------------------")
        log.error("===>")
    }

    fun finishAllExceptFirst() {
        printStack()
        if (activityStack.isEmpty()) return
        // Walks from the top down to index 1 so the bottom entry stays; entries are only finished
        // here, not removed from the stack.
        for (i in (activityStack.size - 1) downTo 1) {
            val activity = activityStack[i]
            if (activity.isFinishing == false) {
                activity.finish()
            }
        }
    }

    val activityCount: Int get() = activityStack.size
    fun getTopActivity(): Activity? {
        return if (activityStack.isEmpty()) null else activityStack.peek()
    }

    fun pushActivity(activity: Activity) {
        val index = findActivityIndex(activity)
        if (index >= 0) {
            // Replacing in place keeps a recreated activity at its old position, so the stack
            // never holds two entries of one class.
            activityStack.setElementAt(activity, index)
        } else {
            activityStack.push(activity)
        }
    }

    fun removeActivity(activity: Activity) {
        val index = findActivityIndex(activity)
        // The identity check stops a stale instance, already replaced by pushActivity, from
        // removing its successor; MainActivity entries are never removed.
        if (index >= 0 && activityStack[index] === activity && ActivityInformation(activity).isActivityByName(
                MainActivity::class.java.name
            ).not()
        ) {
            activityStack.removeAt(index)
        }
    }
}
