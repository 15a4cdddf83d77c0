/*
 * Answers permission questions using the Application context. Battery optimization is read through
 * PowerManager, and notification permission through ContextCompat.checkSelfPermission for
 * POST_NOTIFICATIONS. Each property is computed again on every read, so it reflects the current
 * system state and is never cached.
 */
package com.syladex.fc.permissions

import app.util2.Logger
import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.PowerManager

import androidx.core.content.ContextCompat

import com.syladex.fc.util.BatteryOptimizationPermission
import com.syladex.fc.util.PermissionState

class AndroidPermissionService(
    private val _application: Application,
    private val _log: Logger
) : PermissionService {

    override val appBatteryOptimization: BatteryOptimizationPermission
        get() {
            // This starts as UNKNOWN and stays UNKNOWN if any exception is thrown before the
            // assignment. The exception is logged, not rethrown.
            var permission = BatteryOptimizationPermission.UNKNOWN
            try {
                val packageName = _application.packageName
                val pm = _application.getSystemService(Context.POWER_SERVICE) as PowerManager
                // When the app is exempt from optimizations, isIgnoringBatteryOptimizations
                // returns true and this maps to DISABLE. Otherwise it maps to ENABLED, meaning the
                // system still optimizes the app.
                permission =
                    if (pm.isIgnoringBatteryOptimizations(packageName)) BatteryOptimizationPermission.DISABLE else BatteryOptimizationPermission.ENABLED
            } catch (e: Exception) {
                _log.error(e.message.toString(), e)
            }
            return permission
        }

    override val notificationPermission: PermissionState
        get() {
            // Any result other than PERMISSION_GRANTED maps to NOT_ALLOWED.
            return if (ContextCompat.checkSelfPermission(
                    _application,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            ) PermissionState.ALLOWED else PermissionState.NOT_ALLOWED
        }

    /**
     * This reads notificationPermission, so every access queries the system again.
     */
    override val isNotificationPermissionAllowed: Boolean
        get() = notificationPermission == PermissionState.ALLOWED
}
