/*
 * Wraps an Activity to compare it with a given name. If the manifest gives it a non-empty
 * targetActivity, as an activity-alias has, that target is compared; otherwise its own class name
 * is.
 */
package com.syladex.fc.util

import app.util2.Logger as h_2
import android.app.Activity
import android.content.pm.PackageManager

class ActivityInformation (val activity: Activity){
    fun getClassName(): String {
        return activity.componentName.className
    }

    fun getTargetActivity(): String? {
        return try {
            activity.packageManager.getActivityInfo(activity.componentName, PackageManager.GET_META_DATA).targetActivity
        } catch (e: Exception){
            // If the lookup fails, the error is logged and null is returned, so isActivityByName
            // falls back to the class name.
            h_2.warning("ActivityInformation::getTargetActivity exception: $e")
            null
        }
    }

    fun isActivityByName (srcActivityName: String): Boolean {
        return if (getTargetActivity() != null && getTargetActivity()?.isNotEmpty() == true) 
            getTargetActivity() == srcActivityName
        else
            getClassName() == srcActivityName
    }



}
