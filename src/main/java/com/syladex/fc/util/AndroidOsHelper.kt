/*
 * Wraps two OS prompts: requesting permission to post notifications and asking the user to exempt
 * the app from battery optimization. Each call catches any exception and logs it as a warning, so
 * failures never reach the caller. get() builds a new instance on every call rather than caching
 * one. The application object supplies the package name for the battery-optimization request.
 */
package com.syladex.fc.util

import app.util2.Logger
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import androidx.core.content.ContextCompat

import com.syladex.fc.presentation.features.app.MainApplication

class AndroidOsHelper private constructor(private val _application: MainApplication,
                                          private val _log: Logger) {

    companion object {
        fun get(application: MainApplication,
                log: Logger) : AndroidOsHelper
        {
            return AndroidOsHelper(application, log)
        }
    }

    fun askForNotificationPermission(activity: Activity, requestCode: Int) {
        try {
            // The user's answer arrives in the activity's permission-result callback, tagged with
            // requestCode.
            androidx.core.app.ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                requestCode
            )
        } catch (e: Exception) {
            _log.warning(e.message.toString(), e)
        }
    }

    /**
     * With a requestCode, the outcome is delivered to the activity's result callback; with null,
     * the screen is just started and no result is awaited.
     */
    fun askToDisableBatteryOptimization(activity: Activity, requestCode: Int? = null) {
        try {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            // The package URI tells the system dialog which app the exemption is for, such as
            // "package:" followed by this app's package name.
            intent.data = Uri.parse("package:${_application.packageName}")
            if (requestCode != null) {
                androidx.core.app.ActivityCompat.startActivityForResult(
                    activity,
                    intent,
                    requestCode,
                    null
                )
            }
            else {
                ContextCompat.startActivity(activity, intent, null)
            }
        } catch (e: Exception) {
            _log.warning(e.message.toString(), e)
        }
    }
}
