/*
 * Keeps one Activity per class name in an insertion-ordered map and returns the oldest or newest
 * entry that is not finishing.
 */
package com.syladex.fc.presentation.utils

import android.app.Activity
import app.util2.Logger
class ActivitiesTracker(private val _log: Logger) {
    private val _runActivities: MutableMap<String, Activity> = mutableMapOf()

    fun addActivity(activity: Activity) {
        val className = activity.componentName.className
        // Re-adding a class replaces its activity but keeps the key's first position in the map
        // order.
        _runActivities[className] = activity
    }

    fun getFirstActivity(): Activity? {
        // Checks only the first entry and gives null if it is finishing, without trying later
        // ones.
        return _runActivities.values.firstOrNull()?.takeIf { !it.isFinishing }
    }

    fun getLastActivity(): Activity? {
        return _runActivities.values.reversed().firstOrNull { !it.isFinishing }
    }

    private fun printAllActivities(): Unit {
    }
    fun removeActivity(activity: Activity) {
        val className = activity.componentName.className
        // The identity check stops a stale instance from removing the newer one that replaced it.
        if (_runActivities[className] === activity) _runActivities.remove(className)
    }
}
