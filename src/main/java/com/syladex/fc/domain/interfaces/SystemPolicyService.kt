/*
 * Reports battery optimization, battery saver, airplane mode, data saver and notification
 * permission states.
 */
package com.syladex.fc.domain.interfaces

import com.syladex.fc.domain.enums.BatteryOptimizationPermission
import com.syladex.fc.domain.enums.PermissionState

interface SystemPolicyService {
    val appBatteryOptimization: BatteryOptimizationPermission
    fun isAirplaneModeOn(): Boolean
    fun isBatterySaverOn(): Boolean
    fun isDataSaverOn(): Boolean
    /**
     * Notification permission is exposed both as a Boolean and as a PermissionState.
     */
    val isNotificationPermissionAllowed: Boolean
    val notificationPermission: PermissionState
}
