/*
 * Two kinds of Google Drive access, AppData and GoogleSheet, carrying no extra data.
 */
package com.syladex.fc.domain.enums

enum class GoogleDriveAccessType {
    AppData,
    GoogleSheet
}
