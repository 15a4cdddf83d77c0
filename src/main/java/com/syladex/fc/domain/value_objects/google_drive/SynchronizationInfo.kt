/*
 * Holds a Drive synchronization status, which defaults to HIDDEN when none is given.
 */
package com.syladex.fc.domain.value_objects.google_drive

import com.syladex.fc.domain.enums.google_drive.SynchronizationStatus

data class SynchronizationInfo(
    val synchronizationStatus: SynchronizationStatus = SynchronizationStatus.HIDDEN
)
