/*
 * Battery optimization state as ENABLED or DISABLE, with UNKNOWN as a third value.
 */
package com.syladex.fc.util

enum class BatteryOptimizationPermission {
    UNKNOWN,
    ENABLED,
    DISABLE
}
