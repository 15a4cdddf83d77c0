/*
 * Carries one SyncStatus as a data value describing a sync update.
 */
package com.syladex.fc.data.gdrive.enums

data class SyncUpdateInfo(
    val syncStatus: SyncStatus
)
