/*
 * Status levels whose ids rank severity, with UNKNOWN at -1 below all.
 */
package com.syladex.fc.presentation.features.app_settings.types

enum class SystemHealthStatusType(val id: Int) {
    GOOD (0),
    WARNING (10),
    ERROR (100),
    UNKNOWN (-1)
}
