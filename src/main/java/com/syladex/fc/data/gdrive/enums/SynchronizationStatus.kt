/*
 * Synchronization stages, from hidden through transfer, information update and unpacking.
 */
package com.syladex.fc.data.gdrive.enums

enum class SynchronizationStatus {
    HIDDEN,
    IN_PROGRESS,
    DOWNLOAD_FROM_GOOGLE_DRIVE,
    UPLOAD_TO_GOOGLE_DRIVE,
    UPDATE_INFORMATION,
    UNPACKING_DATA
}
