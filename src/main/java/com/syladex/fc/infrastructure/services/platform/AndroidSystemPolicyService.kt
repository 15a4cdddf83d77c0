/*
 * Answers policy questions about battery optimization, notification permission, airplane mode,
 * battery saver and data saver. Each property or method reads the matching system service or
 * setting on every call and caches nothing.
 */
package com.syladex.fc.infrastructure.services.platform

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import app.util2.Logger
import com.syladex.fc.domain.enums.BatteryOptimizationPermission
import com.syladex.fc.domain.enums.PermissionState
import com.syladex.fc.domain.interfaces.SystemPolicyService
import androidx.core.content.ContextCompat

class AndroidSystemPolicyService(
    context: Context,
    private val _log: Logger
) : SystemPolicyService {

    private val _applicationContext = context.applicationContext

    override val appBatteryOptimization: BatteryOptimizationPermission
        get() {
            val pkgName = _applicationContext.packageName
            val pm = _applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
            // Being exempt from battery optimization maps to DISABLE; any other state maps to
            // ENABLED.
            return if (pm.isIgnoringBatteryOptimizations(pkgName)) {
                BatteryOptimizationPermission.DISABLE
            } else {
                BatteryOptimizationPermission.ENABLED
            }
        }

    override val notificationPermission: PermissionState
        get() {
            // Only PERMISSION_GRANTED counts as ALLOWED; every other answer is NOT_ALLOWED.
            val permissionGranted = ContextCompat.checkSelfPermission(_applicationContext, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
            if (permissionGranted) return PermissionState.ALLOWED
            return PermissionState.NOT_ALLOWED
        }

    override fun isAirplaneModeOn(): Boolean {
        // The default of 0 makes a missing setting read as off, and only a value of exactly 1
        // counts as on.
        return Settings.Global.getInt(_applicationContext.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) == 1
    }

    override fun isBatterySaverOn(): Boolean {
        val pm = _applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        return pm.isPowerSaveMode
    }

    override fun isDataSaverOn(): Boolean {
        // The restrict-background status API dates from Android N, so older versions report false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return false
        val cm = _applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Only the ENABLED status counts; the whitelisted and disabled statuses give false.
        return cm.restrictBackgroundStatus == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED
    }

    /**
     * Derived from notificationPermission, so the two always agree.
     */
    override val isNotificationPermissionAllowed: Boolean get() = notificationPermission == PermissionState.ALLOWED
}
