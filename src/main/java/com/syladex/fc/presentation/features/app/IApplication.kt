/*
 * Contract for the application object, exposing an activities tracker plus the activity currently
 * in the foreground and the last one that was, both nullable.
 */
package com.syladex.fc.presentation.features.app

import android.app.Activity
import com.syladex.fc.presentation.utils.ActivitiesTracker

interface IApplication {
    val activitiesTracker: ActivitiesTracker
    val foregroundActivity: Activity?
    val lastForegroundActivity: Activity?
}
