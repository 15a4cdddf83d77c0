/*
 * Names the four stages a Google Drive sync can be in.
 */
package com.syladex.fc.data.gdrive.enums

enum class SyncStatus {
    DOWNLOAD_FROM_GOOGLE_DRIVE,
    UPLOAD_TO_GOOGLE_DRIVE,
    UPDATE_INFORMATION,
    UNPACKING_DATA
}
