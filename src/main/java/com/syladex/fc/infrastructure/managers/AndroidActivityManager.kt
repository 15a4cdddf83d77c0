/*
 * Tracks the app's open activities in a stack and finishes all but the bottom one on request.
 * Pushing an activity whose class is already tracked replaces that entry in place instead of
 * adding a second one. Any MainActivity counts as the same entry, and other activities are matched
 * by component class name. Removal drops only the exact instance passed, and a MainActivity is
 * never removed.
 */
package com.syladex.fc.infrastructure.managers

import android.app.Activity
import app.util2.Logger
import com.syladex.fc.app.base.BaseService
import com.syladex.fc.presentation.features.main.screens.MainActivity
import com.syladex.fc.presentation.utils.ActivityInformation
import kotlinx.coroutines.CoroutineScope
import java.util.Stack

class AndroidActivityManager(
    log: Logger,
    parentCoroutineScope: CoroutineScope,
) : BaseService(parentCoroutineScope) {
    private val _log: Logger = log
    private val activityStack: Stack<Activity> = Stack<Activity>()

    fun getActivityCount(): Int = activityStack.size

    fun getTopActivity(): Activity? {
        if (!activityStack.isEmpty()) {
            return activityStack.peek()
        }

        return null
    }

    /**
     * Stack iterates from the bottom, so the index counts from the first pushed entry. For
     * example, with the stack [MainActivity, SettingsActivity], a new SettingsActivity instance
     * returns 1.
     */
    private fun findActivityIndex(activity: Activity): Int {
        val activityInfo = ActivityInformation(activity)

        if (activityInfo.isActivityByName(MainActivity::class.java.name)) {
            val it = activityStack.iterator()
            var i = 0
            while (it.hasNext()) {
                val ac = it.next()
                val acInfo = ActivityInformation(ac)
                if (acInfo.isActivityByName(MainActivity::class.java.name)) {
                    return i
                }
                i++
            }

            return -1
        }

        val it = activityStack.iterator()
        var i = 0
        while (it.hasNext()) {
            val ac = it.next()
            if (ac.componentName.className == activity.componentName.className) {
                return i
            }
            i++
        }

        return -1
    }

    private fun printStack() {
        _log.error("===> -----------------------------------")

        val it = activityStack.iterator()
        var i = 0
        while (it.hasNext()) {
            val ac = it.next()
            _log.error("===> $i activity: ${ac.localClassName}")
            i++
        }

        _log.error("===> -----------------------------------")
        _log.error("===>")
    }

    fun pushActivity(activity: Activity) {
        val existIndex = findActivityIndex(activity)
        if (existIndex >= 0) {
            // The replaced entry keeps its old position rather than moving to the top, so
            // getTopActivity can return an older activity than the one just pushed.
            activityStack.setElementAt(activity, existIndex)
            return
        }

        activityStack.push(activity)
    }

    fun removeActivity(activity: Activity) {
        // Only this instance is removed: a newer instance of the same class in its slot stays.
        val index = activityStack.indexOf(activity)
        // An instance already replaced by a newer one of its class is no longer in the stack, so
        // its later removal is a no-op.
        if (index < 0) return

        val activityInfo = ActivityInformation(activity)

        // MainActivity entries stay tracked even after their instance is removed.
        if (activityInfo.isActivityByName(MainActivity::class.java.name)) {
            return
        }

        activityStack.removeAt(index)
    }

    fun finishAllExceptFirst() {
        // Logs every entry at error level before finishing.
        printStack()

        if (!activityStack.isEmpty()) {
            // The loop stops at index 1, so the bottom entry is never finished. finish() does not
            // pop the stack here, and entries leave only through removeActivity.
            for (i in activityStack.size - 1 downTo 1) {
                val activity = activityStack[i]
                if (!activity.isFinishing) {
                    activity.finish()
                }
            }
        }
    }
}
