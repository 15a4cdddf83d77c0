/*
 * Storage origins for a file; any value but LOCAL means remote.
 */
package com.syladex.fc.infrastructure.helpers.files.enums

enum class CloudProvider {
    LOCAL,
    GOOGLE_DRIVE,
    DROPBOX,
    ONEDRIVE,
    OTHER
}
