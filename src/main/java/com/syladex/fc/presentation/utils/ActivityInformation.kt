/*
 * Wraps an Activity to report its class name and the alias target from its manifest entry. It then
 * tests a given name against the target when there is one, or else against the class name.
 */
package com.syladex.fc.presentation.utils

import android.app.Activity
import android.content.pm.PackageManager
import app.util2.Logger
class ActivityInformation(private val activity: Activity) {
    fun getActivity() = activity

    fun getClassName(): String = activity.componentName.className
    fun isActivityByName(srcActivityName: String): Boolean {
        // A non-empty target is compared; a null or empty one, including a failed lookup, falls
        // back to the class name. Each getTargetActivity call repeats the package lookup.
        return if(getTargetActivity() != null && !getTargetActivity().isNullOrEmpty()) {
            getTargetActivity() == srcActivityName
        } else {
            getClassName() == srcActivityName
        }
    }
    fun getTargetActivity(): String? {
        return try {
            val activityInfo =
                activity.packageManager.getActivityInfo(
                    activity.componentName,
                    PackageManager.GET_META_DATA,
                )
            // targetActivity is null unless this component is an activity-alias.
            val parent = activityInfo.targetActivity
            parent
        } catch (e: Exception) {
            Logger.write("ActivityInformation::getTargetActivity exception: $e")
            null
        }
    }
}
