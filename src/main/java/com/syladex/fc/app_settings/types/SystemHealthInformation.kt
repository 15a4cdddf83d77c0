/*
 * Wraps a list of health statuses and answers queries on it: overall severity, presence, counts,
 * filtering by type and extraction of attached error objects.
 */
package com.syladex.fc.app_settings.types

data class SystemHealthInformation(val item: List<SystemHealthStatus> = listOf()) {

    fun getHighestStatusType(): SystemHealthStatusType {
        // UNKNOWN wins outright despite having the lowest id, -1.
        contains(SystemHealthStatusType.UNKNOWN).let {
            if (it) {
                return SystemHealthStatusType.UNKNOWN
            }
        }

        // Otherwise the highest id decides: GOOD(0) and WARNING(10) give WARNING. An empty list
        // also gives UNKNOWN.
        return item.maxByOrNull { it.type.id }?.type ?: SystemHealthStatusType.UNKNOWN
    }

    fun contains(status: SystemHealthStatusType) = item.any { it.type == status }

    fun getStatusCount(statusType: SystemHealthStatusType) = item.count { it.type == statusType }

    fun getStatuses(statusType: SystemHealthStatusType) = item.filter { it.type == statusType }

    /**
     * Errors whose obj is null or of another type are dropped.
     */
    inline fun <reified T : SystemHealthError> getErrors() = getAllErrors()
        .filter { it.obj != null && it.obj is T }
        .map { it.obj as T }

    fun getAllErrors() = item.filter { it.type == SystemHealthStatusType.ERROR }
        .map { it as SystemHealthStatus.Error<*> }

}
