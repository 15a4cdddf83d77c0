/*
 * Four sync choices: load from disk, delete and upload, merge, or cancel.
 */
package com.syladex.fc.data.gdrive.enums

enum class SyncType {
    LOAD_FROM_DISK,
    DELETE_AND_UPLOAD,
    MERGE,
    CANCEL
}
