/*
 * A signer whose Drive scopes are a fixed pair of read-only scopes, one for spreadsheets and one
 * for Drive metadata, instead of scopes looked up by access type; the constructor passes every
 * argument to GoogleSigner unchanged.
 */
package com.syladex.fc.data.gdrive.signers

import app.util2.Logger as c_2
import U2.g_2

import W4.K_2

import com.syladex.fc.domain.enums.GoogleDriveAccessType
import com.syladex.fc.domain.repositories.GoogleDriveRepository
import com.syladex.fc.infrastructure.interfaces.GoogleCredentialProvider

class GoogleSheetsSigner(
        googleCredentialProvider: GoogleCredentialProvider,
        googleDriveRepository: GoogleDriveRepository,
        localizer: g_2,
        log: c_2,
        accessType: GoogleDriveAccessType,
        parentCoroutineScope: K_2): GoogleSigner(
        googleCredentialProvider,
        googleDriveRepository,
        localizer,
        log,
        accessType,
        parentCoroutineScope
    ) {

    /**
     * The access type no longer picks the scopes, though getSignedAccount still uses it;
     * getGoogleDrive and getAuthorizationRequest both read this list.
     */
    override fun getDriveScopes(): List<String> {
        return listOf(
            "https://www.googleapis.com/auth/spreadsheets.readonly",
            "https://www.googleapis.com/auth/drive.metadata.readonly")
    }
}
