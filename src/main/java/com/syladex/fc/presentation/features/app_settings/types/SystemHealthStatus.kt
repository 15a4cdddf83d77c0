/*
 * Status variants, each fixing its SystemHealthStatusType; Error and Warning also carry a message
 * and an optional SystemHealthError payload, defaulting to empty and null.
 */
package com.syladex.fc.presentation.features.app_settings.types

sealed class SystemHealthStatus(
    val type: SystemHealthStatusType
) {
    class Good : SystemHealthStatus(SystemHealthStatusType.GOOD)
    class Unknown : SystemHealthStatus(SystemHealthStatusType.UNKNOWN)

    class Error<ErrorObject : SystemHealthError>(
        val message: String = "",
        val obj: ErrorObject? = null,
    ) : SystemHealthStatus(SystemHealthStatusType.ERROR)

    class Warning<WarningObject : SystemHealthError>(
        val message: String = "",
        val obj: WarningObject? = null,
    ) : SystemHealthStatus(SystemHealthStatusType.WARNING)
}
