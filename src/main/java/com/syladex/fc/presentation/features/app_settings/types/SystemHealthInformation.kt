/*
 * Wraps a list of health statuses and answers queries over it: filtering by type, extracting typed
 * error payloads and ranking the overall status.
 */
package com.syladex.fc.presentation.features.app_settings.types

data class SystemHealthInformation(
    val item: List<SystemHealthStatus> = listOf()
) {
    val allErrors: List<SystemHealthStatus.Error<*>>
        get() = item
            .filter { it.type == SystemHealthStatusType.ERROR }
            .map { it as SystemHealthStatus.Error<*> }
            .toList()

    fun contains(status: SystemHealthStatusType): Boolean {
        return item.any { it.type == status }
    }

    /**
     * Only ERROR statuses are searched, and entries whose obj is null or not a T are dropped.
     */
    inline fun <reified T : SystemHealthError> getErrors(): List<T> {
        return allErrors
            .filter { it.obj is T }
            .map { it.obj as T }
            .toList()
    }

    fun getHighestStatusType(): SystemHealthStatusType {
        // UNKNOWN has id -1, so maxByOrNull would never pick it; checking it first lets any
        // unknown entry win.
        if (contains(SystemHealthStatusType.UNKNOWN)) {
            return SystemHealthStatusType.UNKNOWN
        }

        // Otherwise the highest id wins, so GOOD plus WARNING gives WARNING, and an empty list
        // gives UNKNOWN.
        return this.item.maxByOrNull { it.type.id }?.type
            ?: SystemHealthStatusType.UNKNOWN
    }

    fun getStatusCount(statusType: SystemHealthStatusType): Int {
        return this.item.count { it.type == statusType }
    }

    fun getStatuses(statusType: SystemHealthStatusType): List<SystemHealthStatus> {
        return this.item.filter { it.type == statusType }.toList()
    }
}
