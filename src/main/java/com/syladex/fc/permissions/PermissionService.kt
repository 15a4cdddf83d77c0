/*
 * Describes how callers read the app's battery-optimization state and its notification permission,
 * with a Boolean shortcut for the notification permission.
 */
package com.syladex.fc.permissions

import com.syladex.fc.util.BatteryOptimizationPermission
import com.syladex.fc.util.PermissionState

interface PermissionService {
    val appBatteryOptimization: BatteryOptimizationPermission
    val notificationPermission: PermissionState
    val isNotificationPermissionAllowed: Boolean
}
