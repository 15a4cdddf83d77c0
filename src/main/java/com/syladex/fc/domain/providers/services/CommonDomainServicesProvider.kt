/*
 * Builds the domain services on demand and hands each one the shared collaborators it needs. Every
 * service is a lazy, unsynchronized property created by a companion factory, and the factories
 * read this instance's data providers and current database. Creating googleDriveService also
 * creates googleDriveCoreService and internalFolderBackupService, so those instances are shared
 * rather than copied. Both Google signers run on the parent coroutine scope and have create()
 * called before they are handed out.
 */
package com.syladex.fc.domain.providers.services

import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.data.providers.DataProviders
import com.syladex.fc.domain.enums.GoogleDriveAccessType
import com.syladex.fc.domain.providers.repositories.RepositoriesProvider
import com.syladex.fc.domain.providers.states.StatesProvider
import com.syladex.fc.domain.services.files.InternalFolderBackupService
import com.syladex.fc.domain.services.google_drive.GoogleDriveCoreService
import com.syladex.fc.domain.services.google_drive.GoogleDriveServiceLayer
import com.syladex.fc.domain.services.google_drive.signers.GoogleSheetsSigner
import com.syladex.fc.domain.services.google_drive.signers.GoogleSigner
import com.syladex.fc.domain.services.visibility.AndroidVisibilityControlsProvider
import com.syladex.fc.domain.services.visibility.VisibilityControlsProvider
import com.syladex.fc.infrastructure.providers.InfrastructureProvider
import com.syladex.fc.infrastructure.providers.preferences.PreferencesProvider

import kotlinx.coroutines.CoroutineScope

import app.util2.Logger

class CommonDomainServicesProvider(
    statesProvider: StatesProvider,
    dataProviders: DataProviders,
    infrastructure: InfrastructureProvider,
    repositories: RepositoriesProvider,
    preferencesProvider: PreferencesProvider,
    log: Logger,
    parentCoroutineScope: CoroutineScope,
) : DomainServicesProvider {

    /**
     * These factories live in the companion but can still read the private _dataProviders and
     * _entireDatabase of the instance passed in, because a companion shares its class's private
     * access.
     */
    companion object {

        private fun createVisibilityControlsProvider(
            providers: CommonDomainServicesProvider,
            infrastructureProvider: InfrastructureProvider,
            statesProvider: StatesProvider,
            preferencesProvider: PreferencesProvider
        ): AndroidVisibilityControlsProvider {
            // Models come from the data providers, the API keys state from the states provider,
            // and the remaining collaborators from infrastructure services, hidden-option
            // preferences and remote link configuration.
            return AndroidVisibilityControlsProvider(
                providers._dataProviders.models.languageModel,
                infrastructureProvider.services.uiLocaleService,
                statesProvider.apiKeysGlobalState,
                providers._dataProviders.models.databaseModel,
                infrastructureProvider.services.translationService,
                infrastructureProvider.services.systemEnvironment,
                preferencesProvider.hiddenOptionPreferences,
                infrastructureProvider.configurations.remoteConfig.remoteLinksConfig,
                infrastructureProvider.services.buildProvider,
            )
        }

        private fun createGoogleSigner(
            infrastructureProvider: InfrastructureProvider,
            repositoriesProvider: RepositoriesProvider,
            log: Logger,
            parentCoroutineScope: CoroutineScope
        ): GoogleSigner {

            // Uses AppData access. The sheets factory below differs only in building a
            // GoogleSheetsSigner with GoogleSheet access, and both signers share the credential
            // provider and the Drive repository.
            val signer = GoogleSigner(
                infrastructureProvider.externalProviders.googleCredentialProvider,
                repositoriesProvider.googleDriveRepository,
                infrastructureProvider.cores.localizer,
                log,
                GoogleDriveAccessType.AppData, parentCoroutineScope
            )

            // create() runs before the signer is returned, so every reader of googleSigner gets an
            // instance on which it has already run, once per provider because the lazy caches the
            // result.
            signer.create()

            return signer
        }

        private fun createGoogleSheetSigner(
            infrastructureProvider: InfrastructureProvider,
            repositoriesProvider: RepositoriesProvider,
            log: Logger,
            parentCoroutineScope: CoroutineScope
        ): GoogleSheetsSigner {

            val signer = GoogleSheetsSigner(
                infrastructureProvider.externalProviders.googleCredentialProvider,
                repositoriesProvider.googleDriveRepository,
                infrastructureProvider.cores.localizer,
                log,
                GoogleDriveAccessType.GoogleSheet, parentCoroutineScope
            )

            // Same order as for googleSigner: create() is called once, before the lazy stores the
            // signer.
            signer.create()

            return signer
        }

        private fun createInternalFolderBackupService(
            providers: CommonDomainServicesProvider,
            infrastructureProvider: InfrastructureProvider
        ): InternalFolderBackupService {
            // Receives the database that _entireDatabase returns at the moment this lazy first
            // runs.
            return InternalFolderBackupService(
                providers._entireDatabase,
                infrastructureProvider.helpers.pathHelper,
                infrastructureProvider.helpers.streamHelper
            )
        }

        private fun createInternalFolderRepairBackupService(
            providers: CommonDomainServicesProvider,
            infrastructureProvider: InfrastructureProvider
        ): InternalFolderBackupService {
            // Identical to the regular backup service except for the extra "before_fix" argument,
            // so the two are separate instances over the same database and helpers.
            return InternalFolderBackupService(
                providers._entireDatabase,
                infrastructureProvider.helpers.pathHelper,
                infrastructureProvider.helpers.streamHelper,
                "before_fix"
            )
        }

        private fun createGoogleDriveCoreService(
            providers: CommonDomainServicesProvider,
            infrastructureProvider: InfrastructureProvider,
            log: Logger
        ): GoogleDriveCoreService {
            // Takes its own fresh read of _entireDatabase and shares the file and
            // synchronization-info services with the infrastructure layer.
            return GoogleDriveCoreService(
                log,
                providers._entireDatabase,
                infrastructureProvider.helpers.streamHelper,
                infrastructureProvider.services.fileService,
                infrastructureProvider.services.synchronizationInfoService
            )
        }

        private fun createGoogleDriveService(
            log: Logger,
            statesProvider: StatesProvider,
            infrastructureProvider: InfrastructureProvider,
            providers: CommonDomainServicesProvider
        ): GoogleDriveServiceLayer {
            // Reading providers.googleDriveCoreService and providers.internalFolderBackupService
            // triggers their lazies, so this layer uses the same cached instances that other
            // callers get.
            return GoogleDriveServiceLayer(
                log,
                statesProvider.googleDriveStates,
                infrastructureProvider.managers.agreementManager,
                providers._entireDatabase,
                providers.googleDriveCoreService,
                providers.internalFolderBackupService
            )
        }
    }

    /**
     * LazyThreadSafetyMode.NONE applies to every property here: initialization is unsynchronized,
     * so a first access from two threads at once can run a factory twice, for example calling
     * create() on two separate signers.
     */
    override val visibilityControlsProvider: VisibilityControlsProvider
        by lazy(LazyThreadSafetyMode.NONE) {
            createVisibilityControlsProvider(
                this,
                infrastructure,
                statesProvider,
                preferencesProvider
            )
        }

    override val googleSigner: GoogleSigner
        by lazy(LazyThreadSafetyMode.NONE) {
            createGoogleSigner(
                infrastructure,
                repositories,
                log,
                parentCoroutineScope
            )
        }

    override val googleSheetSigner: GoogleSheetsSigner
        by lazy(LazyThreadSafetyMode.NONE) {
            createGoogleSheetSigner(
                infrastructure,
                repositories,
                log,
                parentCoroutineScope
            )
        }

    override val internalFolderBackupService: InternalFolderBackupService
        by lazy(LazyThreadSafetyMode.NONE) {
            createInternalFolderBackupService(
                this,
                infrastructure
            )
        }

    /**
     * Kept distinct from internalFolderBackupService, so callers that need the repair variant must
     * ask for this property.
     */
    override val internalFolderRepairBackupService: InternalFolderBackupService
        by lazy(LazyThreadSafetyMode.NONE) {
            createInternalFolderRepairBackupService(
                this,
                infrastructure
            )
        }

    override val googleDriveCoreService: GoogleDriveCoreService
        by lazy(LazyThreadSafetyMode.NONE) {
            createGoogleDriveCoreService(
                this,
                infrastructure,
                log
            )
        }

    override val googleDriveService: GoogleDriveServiceLayer
        by lazy(LazyThreadSafetyMode.NONE) {
            createGoogleDriveService(
                log,
                statesProvider,
                infrastructure,
                this
            )
        }

    /**
     * Declared after the lazy properties. This is sound only because every reader runs inside a
     * lazy after construction ends; an eager initializer above this line reading it would see
     * null.
     */
    private val _dataProviders: DataProviders = dataProviders
    private val _repositoriesProvider: RepositoriesProvider = repositories
    /**
     * A computed getter with no backing field: each read asks databaseRepository again, so
     * services created at different times hold whatever database object was current for each of
     * them.
     */
    private val _entireDatabase: IEntireDataBase
        get() = _repositoriesProvider.databaseRepository.getEntireDataBase()

}
