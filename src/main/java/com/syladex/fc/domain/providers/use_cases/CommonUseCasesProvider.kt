/*
 * Builds the application's use case objects on demand and wires each one to its dependencies from
 * the injected providers and to one of three coroutine scopes. Each use case property has a custom
 * getter, so every read constructs a new instance. The database, import/export and Google Drive
 * groups are lazy sub-providers that are created once. They receive this provider and read its
 * internal fields and scopes. Each scope runs on Dispatchers.Default with its own lazily created
 * SupervisorJob, and only close touches the general one.
 */
package com.syladex.fc.domain.providers.use_cases

import com.syladex.fc.base.sqlite.Factory
import com.syladex.fc.data.providers.models.ModelsProvider
import com.syladex.fc.domain.providers.repositories.RepositoriesProvider
import com.syladex.fc.domain.providers.services.DomainServicesProvider
import com.syladex.fc.domain.providers.states.StatesProvider
import com.syladex.fc.domain.providers.use_cases.database.DatabaseUseCasesProvider
import com.syladex.fc.domain.providers.use_cases.import_export.ImportExportUseCasesProvider
import com.syladex.fc.domain.providers.use_cases.remote.GoogleDriveUseCasesProvider
import com.syladex.fc.domain.use_cases.CheckTranslationApiAvailability
import com.syladex.fc.domain.use_cases.CheckTranslationApiKey
import com.syladex.fc.domain.use_cases.CreateCategoryUseCase
import com.syladex.fc.domain.use_cases.FindWrongStoredCategories
import com.syladex.fc.domain.use_cases.IsSamsungTtsIssueUseCase
import com.syladex.fc.domain.use_cases.PropagatePurchaseSignal
import com.syladex.fc.domain.use_cases.RepairWrongStoredCategories
import com.syladex.fc.domain.use_cases.privacy.SelectStartupPrivacyDialogUseCase
import com.syladex.fc.infrastructure.providers.InfrastructureProvider
import com.syladex.fc.infrastructure.providers.configurations.settings.SettingsProvider
import com.syladex.fc.services.providers.ServicesProvider
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import app.util2.Logger

/**
 * The internal constructor properties are visible to the sub-provider classes in the same module,
 * which read them on every use case construction. The private ones are used only here.
 */
class CommonUseCasesProvider(
    internal val infrastructure: InfrastructureProvider,
    internal val domainServicesProvider: DomainServicesProvider,
    private val stateProvider: StatesProvider,
    internal val repositoryProvider: RepositoriesProvider,
    internal val servicesProvider: ServicesProvider,
    private val databaseFactory: Factory,
    internal val log: Logger,
    private val settingsProvider: SettingsProvider,
    internal val modelsProvider: ModelsProvider,
) : UseCasesProvider {

    /**
     * A SupervisorJob keeps a failing child coroutine from cancelling its siblings or the scope
     * itself, so one failed use case does not stop the others launched on it.
     */
    private val supervisorJob: CompletableJob by lazy { SupervisorJob() }
    /**
     * Serves as the parent scope for every top-level use case below and for the import/export and
     * most Google Drive use cases.
     */
    internal val generalCoroutineScope: CoroutineScope by lazy { CoroutineScope(Dispatchers.Default + supervisorJob) }

    /**
     * Each scope has a separate job, so cancelling one of them leaves coroutines in the other two
     * running.
     */
    private val supervisorDatabaseJob: CompletableJob by lazy { SupervisorJob() }
    /**
     * Every use case from DatabaseUseCasesProviderImpl is given this scope as its parent.
     */
    internal val generalDatabaseCoroutineScope: CoroutineScope by lazy {
        CoroutineScope(
            Dispatchers.Default + supervisorDatabaseJob
        )
    }

    private val supervisorRemoteJob: CompletableJob by lazy { SupervisorJob() }
    /**
     * Only the Google sign-in and sign-out use cases receive this scope.
     */
    internal val generalRemoteCoroutineScope: CoroutineScope by lazy {
        CoroutineScope(
            Dispatchers.Default + supervisorRemoteJob
        )
    }

    /**
     * Cancels only the job behind generalCoroutineScope. Coroutines later launched on that scope,
     * including those of use cases built after this call, are cancelled at once. If the scope was
     * never used, the lazy job is created here and immediately cancelled.
     */
    fun close() {
        supervisorJob.cancel()
    }

    // region sub providers
    override val database: DatabaseUseCasesProvider by lazy { DatabaseUseCasesProviderImpl(this) }
    /**
     * Lazy, so one instance is shared. DatabaseUseCasesProviderImpl also reads restoreFromFile
     * through it.
     */
    override val importExport: ImportExportUseCasesProvider by lazy {
        ImportExportUseCasesProviderImpl(
            this
        )
    }
    override val googleDrive: GoogleDriveUseCasesProvider by lazy { GoogleDriveUseCasesProviderImpl(this) }
    // endregion

    // region use cases
    public override val checkTranslationApiAvailability: CheckTranslationApiAvailability
        get() = CheckTranslationApiAvailability(
            _translatorService = infrastructure.services.translationService,
            _apiKeysGlobalState = stateProvider.apiKeysGlobalState,
            _log = log,
            parentCoroutineScope = generalCoroutineScope
        )

    /**
     * A custom getter, so each access returns a new CheckTranslationApiKey rather than a cached
     * one.
     */
    override val checkTranslationApiKey: CheckTranslationApiKey
        get() = CheckTranslationApiKey(
            _translatorService = infrastructure.services.translationService,
            _log = log,
            parentCoroutineScope = generalCoroutineScope
        )

    /**
     * A function rather than a property, but it behaves the same: every call constructs a fresh
     * instance.
     */
    override fun isSamsungTtsIssue(): IsSamsungTtsIssueUseCase {
        return IsSamsungTtsIssueUseCase(
            _systemEnvironment = infrastructure.services.systemEnvironment,
            _ttsSettings = settingsProvider.ttsSettings,
            _ttsManager = infrastructure.managers.ttsManager,
            parentCoroutineScope = generalCoroutineScope
        )
    }

    override val findWrongStoredCategories: FindWrongStoredCategories
        get() = FindWrongStoredCategories(
            repositoryProvider.databaseRepository,
            log,
            generalCoroutineScope,
        )
    /**
     * Reads createCategoryUseCase through its getter, so every repair instance gets its own new
     * CreateCategoryUseCase.
     */
    override val repairWrongStoredCategories: RepairWrongStoredCategories
        get() = RepairWrongStoredCategories(
            repositoryProvider.databaseRepository,
            databaseFactory,
            createCategoryUseCase,
            log,
            generalCoroutineScope,
        )
    override val createCategoryUseCase: CreateCategoryUseCase
        get() = CreateCategoryUseCase(
            repositoryProvider.databaseRepository,
            generalCoroutineScope,
        )
    /**
     * Combines the activity manager with the purchase dialog model taken from modelsProvider.
     */
    override val propagatePurchaseSignal: PropagatePurchaseSignal
        get() = PropagatePurchaseSignal(
            infrastructure.managers.androidActivityManager,
            modelsProvider.purchaseDialogModel,
            log,
            generalCoroutineScope
        )

    /**
     * Depends only on the analytics consent repository and the general scope.
     */
    override val selectStartupPrivacyDialog: SelectStartupPrivacyDialogUseCase
        get() = SelectStartupPrivacyDialogUseCase(
            repositoryProvider.analyticsConsentRepository,
            generalCoroutineScope
        )
    // endregion
}
