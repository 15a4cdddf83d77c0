/*
 * Severity levels whose ids rank GOOD below WARNING below ERROR, with UNKNOWN at -1.
 */
package com.syladex.fc.app_settings.types

enum class SystemHealthStatusType(val id: Int) {
    GOOD(0),
    WARNING(10),
    ERROR(100),
    UNKNOWN(-1)
}
