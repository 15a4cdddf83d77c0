/*
 * Three battery optimization states, UNKNOWN, ENABLED and DISABLE, with no ids.
 */
package com.syladex.fc.domain.enums

enum class BatteryOptimizationPermission {
    UNKNOWN, ENABLED, DISABLE
}
