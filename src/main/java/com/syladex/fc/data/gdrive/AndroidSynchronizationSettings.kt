/*
 * Exposes the email of the last signed-in Google account, or null when no account is cached.
 */
package com.syladex.fc.data.gdrive

class AndroidSynchronizationSettings(private val _googleDriveService: GoogleDriveService) : SynchronizationSettings {

    override fun getEmail() : String? {
        return _googleDriveService.getLastSignedAccount()?.email
    }

}
