/*
 * Wraps a synchronization status, which is HIDDEN when none is given.
 */
package com.syladex.fc.data.gdrive.enums

data class SynchronizationInfo(
    val synchronizationStatus: SynchronizationStatus = SynchronizationStatus.HIDDEN)
