/*
 * Specializes the Google signer with a fixed scope list instead of asking the repository.
 * Authorization requests and Drive clients built by the base class therefore request read-only
 * spreadsheet access plus per-file Drive access.
 */
package com.syladex.fc.domain.services.google_drive.signers

import com.syladex.fc.domain.enums.GoogleDriveAccessType
import com.syladex.fc.domain.repositories.GoogleDriveRepository
import com.syladex.fc.infrastructure.interfaces.GoogleCredentialProvider
import app.util2.Localizer
import app.util2.Logger
import kotlinx.coroutines.CoroutineScope

class GoogleSheetsSigner(
    googleCredentialProvider: GoogleCredentialProvider,
    googleDriveRepository: GoogleDriveRepository,
    localizer: Localizer,
    log: Logger,
    accessType: GoogleDriveAccessType,
    parentCoroutineScope: CoroutineScope
) : GoogleSigner(googleCredentialProvider, googleDriveRepository, localizer, log, accessType, parentCoroutineScope) {
    /**
     * The constructor's access type still selects the account in getSignedAccount, but it no
     * longer affects which scopes are requested.
     */
    override fun getDriveScopes(): List<String> =
        listOf(
            "https://www.googleapis.com/auth/spreadsheets.readonly",
            "https://www.googleapis.com/auth/drive.file",
        )
}
