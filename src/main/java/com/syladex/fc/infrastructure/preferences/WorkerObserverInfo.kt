/*
 * Serializable record of a WorkManager job's tag, id and lifecycle state.
 */
package com.syladex.fc.infrastructure.preferences

import androidx.work.WorkInfo
import kotlinx.serialization.Serializable

@Serializable
data class WorkerObserverInfo(
    val tag: String,
    val uuid: String,
    val state: WorkInfo.State
)
