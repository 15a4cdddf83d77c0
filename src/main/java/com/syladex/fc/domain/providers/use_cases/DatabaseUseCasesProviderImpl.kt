/*
 * Constructs the database use cases on each property read. Every one of them is parented to
 * generalDatabaseCoroutineScope. Most of them capture modelsProvider.databaseModel.database as it
 * is at construction time, so a later change to that database is seen only by use cases built
 * afterwards. The restore-after-failed-sync use case links to the import/export group: it embeds a
 * fresh restoreFromFile instance, which runs on the general scope rather than the database scope.
 */
package com.syladex.fc.domain.providers.use_cases

import com.syladex.fc.domain.providers.use_cases.database.DatabaseUseCasesProvider
import com.syladex.fc.domain.use_cases.database.BackupUseCase
import com.syladex.fc.domain.use_cases.database.DisconnectSynchronization
import com.syladex.fc.domain.use_cases.database.ExportCategoriesUseCase
import com.syladex.fc.domain.use_cases.database.GetCategoryTreeUseCase
import com.syladex.fc.domain.use_cases.database.RestoreDatabaseAfterFailureSynchronization

class DatabaseUseCasesProviderImpl(private val provider: CommonUseCasesProvider) :
    DatabaseUseCasesProvider {
    override val exportCategories: ExportCategoriesUseCase
        get() = ExportCategoriesUseCase(
            _entireDataBase = provider.modelsProvider.databaseModel.database,
            _documentFileHelper = provider.infrastructure.helpers.documentFileHelper,
            _streamHelper = provider.infrastructure.helpers.streamHelper,
            _log = provider.log,
            parentCoroutineScope = provider.generalDatabaseCoroutineScope
        )

    /**
     * Needs only a scope, since it is given no repository or helper.
     */
    override val getCategoryTree: GetCategoryTreeUseCase
        get() = GetCategoryTreeUseCase(
            parentCoroutineScope = provider.generalDatabaseCoroutineScope
        )

    /**
     * Like exportCategories, it reuses the document file and stream helpers, and it also takes the
     * path helper.
     */
    override val backup: BackupUseCase
        get() = BackupUseCase(
            entireDataBase = provider.modelsProvider.databaseModel.database,
            documentFileHelper = provider.infrastructure.helpers.documentFileHelper,
            pathHelper = provider.infrastructure.helpers.pathHelper,
            streamHelper = provider.infrastructure.helpers.streamHelper,
            log = provider.log,
            parentCoroutineScope = provider.generalDatabaseCoroutineScope
        )

    /**
     * Passes the objectActionLogger that belongs to the same database instance it receives as
     * entireDataBase.
     */
    override val disconnectSynchronization: DisconnectSynchronization
        get() = DisconnectSynchronization(
            entireDataBase = provider.modelsProvider.databaseModel.database,
            agreementManager = provider.infrastructure.managers.agreementManager,
            hintManager = provider.infrastructure.managers.hintManager,
            objectActionLogger = provider.modelsProvider.databaseModel.database.objectActionLogger,
            log = provider.log,
            parentCoroutineScope = provider.generalDatabaseCoroutineScope
        )

    /**
     * Reading provider.importExport creates that lazy sub-provider if it does not exist yet.
     * restoreFromFile then builds a new RestoreFromFileUseCase for each restore instance.
     */
    override val restoreDatabaseAfterFailureSynchronization: RestoreDatabaseAfterFailureSynchronization
        get() = RestoreDatabaseAfterFailureSynchronization(
            _entireDataBase = provider.modelsProvider.databaseModel.database,
            _internalFolderBackupService = provider.domainServicesProvider.internalFolderBackupService,
            _restoreFromFileUseCase = provider.importExport.restoreFromFile,
            _streamHelper = provider.infrastructure.helpers.streamHelper,
            _fileService = provider.infrastructure.services.fileService,
            _log = provider.log,
            parentCoroutineScope = provider.generalDatabaseCoroutineScope
        )
}
