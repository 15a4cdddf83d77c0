/*
 * Enumerates four synchronization choices, CANCEL among them, with no data attached.
 */
package com.syladex.fc.domain.enums.google_drive

enum class SyncType {
    LOAD_FROM_DISK,
    DELETE_AND_UPLOAD,
    MERGE,
    CANCEL,
}
