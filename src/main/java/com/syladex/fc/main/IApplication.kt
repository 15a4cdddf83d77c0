/*
 * Declares application-level access to the current and last foreground activity, both nullable,
 * and to the activities tracker.
 */
package com.syladex.fc.main

import android.app.Activity
import com.syladex.fc.presentation.utils.ActivitiesTracker

interface IApplication {

    fun getForegroundActivity() : Activity?
    fun getLastForegroundActivity() : Activity?

    fun getActivitiesTracker(): ActivitiesTracker
}
