/*
 * Sealed set of health statuses, each fixing its severity type in its constructor. Warning and
 * Error may also carry a message, empty by default, and an optional SystemHealthError object.
 */
package com.syladex.fc.app_settings.types

sealed class SystemHealthStatus(val type: SystemHealthStatusType) {
    class Unknown : SystemHealthStatus(SystemHealthStatusType.UNKNOWN)
    class Good : SystemHealthStatus(SystemHealthStatusType.GOOD)
    class Warning<WarningObject: SystemHealthError>(val message: String = "", val obj: WarningObject? = null) : SystemHealthStatus(SystemHealthStatusType.WARNING)
    class Error<ErrorObject: SystemHealthError>(val message: String = "", val obj: ErrorObject? = null) : SystemHealthStatus(SystemHealthStatusType.ERROR)
}
