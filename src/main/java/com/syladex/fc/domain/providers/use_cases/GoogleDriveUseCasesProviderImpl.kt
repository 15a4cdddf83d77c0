/*
 * Constructs the Google Drive and Sheets use cases, with a new instance on each property read.
 * Only sign-in and sign-out run on generalRemoteCoroutineScope; the rest use
 * generalCoroutineScope. Sign-out depends on database.disconnectSynchronization, so one sign-out
 * instance also builds a use case on the database scope. Sheet listing embeds its own googleSignIn
 * instance. The four sheet info and cell getters share one dependency set: the Drive repository,
 * the Google credential provider, the localizer and the general scope. The Excel-to-cache use case
 * adds the file service to that set.
 */
package com.syladex.fc.domain.providers.use_cases

import com.syladex.fc.domain.providers.use_cases.remote.GoogleDriveUseCasesProvider
import com.syladex.fc.domain.use_cases.google_drive.GetGoogleDriveUsedSpaceUseCase
import com.syladex.fc.domain.use_cases.google_drive.GetGoogleExcelIntoTheCacheUseCase
import com.syladex.fc.domain.use_cases.google_drive.GetGoogleExportedSheetCellsUseCase
import com.syladex.fc.domain.use_cases.google_drive.GetGoogleExportedSheetInfoUseCase
import com.syladex.fc.domain.use_cases.google_drive.GetGoogleSheetCellsUseCase
import com.syladex.fc.domain.use_cases.google_drive.GetGoogleSheetInfoUseCase
import com.syladex.fc.domain.use_cases.google_drive.GetGoogleSheetsUseCase
import com.syladex.fc.domain.use_cases.google_drive.GoogleSignInUseCase
import com.syladex.fc.domain.use_cases.google_drive.GoogleSignOutUseCase

class GoogleDriveUseCasesProviderImpl(private val provider: CommonUseCasesProvider) :
    GoogleDriveUseCasesProvider {
    /**
     * Each sign-out builds a new DisconnectSynchronization from the database sub-provider. That
     * instance is parented to the database scope, not the remote scope passed here.
     */
    override val googleSignOut: GoogleSignOutUseCase
        get() = GoogleSignOutUseCase(
            _authorizationService = provider.servicesProvider.authorizationService,
            _googleDriveRepository = provider.repositoryProvider.googleDriveRepository,
            _disconnectSynchronization = provider.database.disconnectSynchronization,
            _log = provider.log,
            parentCoroutineScope = provider.generalRemoteCoroutineScope
        )

    /**
     * Uses the same authorization service and Drive repository as sign-out, but has no database
     * dependency.
     */
    override val googleSignIn: GoogleSignInUseCase
        get() = GoogleSignInUseCase(
            _authorizationService = provider.servicesProvider.authorizationService,
            _googleDriveRepository = provider.repositoryProvider.googleDriveRepository,
            _log = provider.log,
            parentCoroutineScope = provider.generalRemoteCoroutineScope
        )

    /**
     * Receives a new GoogleSignInUseCase through the getter above. Its logger is
     * infrastructure.cores.log rather than provider.log, which the other use cases here receive.
     */
    override val getGoogleSheets: GetGoogleSheetsUseCase
        get() = GetGoogleSheetsUseCase(
            googleSheetsSigner = provider.domainServicesProvider.googleSheetSigner,
            googleSignInUseCase = googleSignIn,
            log = provider.infrastructure.cores.log,
            parentCoroutineScope = provider.generalCoroutineScope
        )

    /**
     * Uses the domain googleSigner and googleDriveService rather than the repository and
     * credential provider that the sheet use cases below take.
     */
    override val getGoogleDriveUsedSpace: GetGoogleDriveUsedSpaceUseCase
        get() = GetGoogleDriveUsedSpaceUseCase(
            googleSigner = provider.domainServicesProvider.googleSigner,
            googleDriveServiceLayer = provider.domainServicesProvider.googleDriveService,
            log = provider.log,
            parentCoroutineScope = provider.generalCoroutineScope
        )

    /**
     * This getter and the three after it pass the same four dependencies, so a change to one of
     * them usually applies to all four.
     */
    override val getGoogleSheetCells: GetGoogleSheetCellsUseCase
        get() = GetGoogleSheetCellsUseCase(
            googleDriveRepository = provider.repositoryProvider.googleDriveRepository,
            googleCredentialProvider = provider.infrastructure.externalProviders.googleCredentialProvider,
            localizer = provider.infrastructure.cores.localizer,
            parentCoroutineScope = provider.generalCoroutineScope
        )

    override val getGoogleSheetInfo: GetGoogleSheetInfoUseCase
        get() = GetGoogleSheetInfoUseCase(
            googleDriveRepository = provider.repositoryProvider.googleDriveRepository,
            googleCredentialProvider = provider.infrastructure.externalProviders.googleCredentialProvider,
            localizer = provider.infrastructure.cores.localizer,
            parentCoroutineScope = provider.generalCoroutineScope
        )

    override val getGoogleExportedSheetCells: GetGoogleExportedSheetCellsUseCase
        get() = GetGoogleExportedSheetCellsUseCase(
            googleDriveRepository = provider.repositoryProvider.googleDriveRepository,
            googleCredentialProvider = provider.infrastructure.externalProviders.googleCredentialProvider,
            localizer = provider.infrastructure.cores.localizer,
            parentCoroutineScope = provider.generalCoroutineScope
        )

    override val getGoogleExportedSheetInfo: GetGoogleExportedSheetInfoUseCase
        get() = GetGoogleExportedSheetInfoUseCase(
            googleDriveRepository = provider.repositoryProvider.googleDriveRepository,
            googleCredentialProvider = provider.infrastructure.externalProviders.googleCredentialProvider,
            localizer = provider.infrastructure.cores.localizer,
            parentCoroutineScope = provider.generalCoroutineScope
        )

    /**
     * Like the sheet use cases, but it also takes fileService.
     */
    override val getGoogleExcelIntoCacheUseCase: GetGoogleExcelIntoTheCacheUseCase
        get() = GetGoogleExcelIntoTheCacheUseCase(
            googleDriveRepository = provider.repositoryProvider.googleDriveRepository,
            googleCredentialProvider = provider.infrastructure.externalProviders.googleCredentialProvider,
            fileService = provider.infrastructure.services.fileService,
            localizer = provider.infrastructure.cores.localizer,
            parentCoroutineScope = provider.generalCoroutineScope
        )
}
