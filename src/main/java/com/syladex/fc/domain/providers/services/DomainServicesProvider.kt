/*
 * Declares the domain services handed to the rest of the app: Google Drive and Sheets signers,
 * visibility controls, the Drive service layers and two backup services. Two properties share the
 * InternalFolderBackupService type, so callers pick the regular or repair variant by property
 * name.
 */
package com.syladex.fc.domain.providers.services

import com.syladex.fc.domain.services.files.InternalFolderBackupService
import com.syladex.fc.domain.services.google_drive.GoogleDriveCoreService
import com.syladex.fc.domain.services.google_drive.GoogleDriveServiceLayer
import com.syladex.fc.domain.services.google_drive.signers.GoogleSheetsSigner
import com.syladex.fc.domain.services.google_drive.signers.GoogleSigner
import com.syladex.fc.domain.services.visibility.VisibilityControlsProvider

interface DomainServicesProvider {
    val googleSigner: GoogleSigner
    val googleSheetSigner: GoogleSheetsSigner
    val visibilityControlsProvider: VisibilityControlsProvider

    val internalFolderBackupService: InternalFolderBackupService
    val internalFolderRepairBackupService: InternalFolderBackupService
    val googleDriveService: GoogleDriveServiceLayer
    val googleDriveCoreService: GoogleDriveCoreService
}
