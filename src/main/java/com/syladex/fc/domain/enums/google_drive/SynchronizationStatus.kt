/*
 * Enumerates six synchronization states, from HIDDEN to UNPACKING_DATA, with no attached data.
 */
package com.syladex.fc.domain.enums.google_drive

enum class SynchronizationStatus {
    HIDDEN,
    IN_PROGRESS,
    DOWNLOAD_FROM_GOOGLE_DRIVE,
    UPLOAD_TO_GOOGLE_DRIVE,
    UPDATE_INFORMATION,
    UNPACKING_DATA
}
