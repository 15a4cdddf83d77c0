/*
 * Builds and caches the data-layer repositories behind RepositoriesProvider, creating each one on
 * first access from the injected database, preferences, sources, Firebase service, localizer and
 * logger. Repositories that take a parentCoroutineScope all share one scope that runs on
 * Dispatchers.Default under a single supervisor job. Most of them are started with init() right
 * after construction. Reading languageRepository first builds databaseRepository, since that
 * instance is passed in. close() cancels the shared job, so it belongs at the end of the
 * provider's life.
 */
package com.syladex.fc.data.providers.repositories

import android.content.Context
import app.util2.Localizer
import app.util2.Logger
import com.syladex.fc.base.sqlite.Factory
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.data.providers.sources.SourcesProvider
import com.syladex.fc.data.repositories.AndroidAdsPropertiesRepository
import com.syladex.fc.data.repositories.AndroidAnalyticsConsentRepository
import com.syladex.fc.data.repositories.ApiKeysRepository
import com.syladex.fc.data.repositories.AppPropertiesRepository
import com.syladex.fc.data.repositories.DatabaseRepository
import com.syladex.fc.data.repositories.LanguageRepository
import com.syladex.fc.data.repositories.PremiumInformationRepository
import com.syladex.fc.domain.interfaces.services.FirebaseService
import com.syladex.fc.domain.providers.repositories.RepositoriesProvider
import com.syladex.fc.domain.repositories.AdsPropertiesRepository
import com.syladex.fc.domain.repositories.AnalyticsConsentRepository
import com.syladex.fc.domain.repositories.GoogleDriveRepository
import com.syladex.fc.infrastructure.providers.preferences.PreferencesProvider
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class CommonRepositoriesProvider
(
    applicationContext : Context,
    databaseFactory: Factory,
    database: IEntireDataBase,
    preferencesProvider : PreferencesProvider,
    sourcesProvider : SourcesProvider,
    firebaseService : FirebaseService,
    localizer : Localizer,
    log: Logger,
) : RepositoriesProvider {
    // Keeps the application context instead of the given one, so the repositories built later are
    // tied to the app's lifetime rather than a shorter-lived component.
    private val _applicationContext = applicationContext.applicationContext
    private val _databaseFactory: Factory = databaseFactory
    private val _database: IEntireDataBase = database
    private val _preferencesProvider : PreferencesProvider = preferencesProvider
    private val _sourcesProvider : SourcesProvider = sourcesProvider
    private val _firebaseService : FirebaseService = firebaseService
    private val _localizer : Localizer = localizer
    private val _log: Logger = log

    // A supervisor job lets one child coroutine fail without cancelling the others launched by the
    // repositories in this scope.
    private val _supervisorJob : CompletableJob by lazy {
        SupervisorJob()
    }
    // Passed to every repository below that takes parentCoroutineScope, so their background work
    // runs on the Default dispatcher pool.
    private val generalCoroutineScope: CoroutineScope by lazy {
        CoroutineScope(Dispatchers.Default + _supervisorJob)
    }

    // Built once on first access, since Kotlin's lazy is synchronized by default. init() runs
    // inside the lazy block, so callers only ever receive an instance that has already been
    // initialised.
    override val databaseRepository : DatabaseRepository by lazy {
        DatabaseRepository(
            databaseFactory = _databaseFactory,
            database = _database,
            parentCoroutineScope = generalCoroutineScope,
        ).also {
            it.init()
        }
    }

    // Accessing this property also forces databaseRepository to be built and initialised first,
    // because its instance is passed in as a constructor argument.
    override val languageRepository : LanguageRepository by lazy  {
        LanguageRepository(
            _databaseRepository = databaseRepository,
            _languagePreferencesSource = _sourcesProvider.languageSource,
            parentCoroutineScope = generalCoroutineScope,
        ).also {
            it.init()
        }
    }

    // Takes no coroutine scope and gets no init() call here, unlike the scoped repositories around
    // it.
    override val appPropertiesRepository: AppPropertiesRepository by lazy  {
        AppPropertiesRepository(
            _context = _applicationContext,
            _localizer = _localizer,
            _preferences = _preferencesProvider.preferences,
            _log = log,
        )
    }

    override val adsPropertiesRepository: AdsPropertiesRepository by lazy {
        AndroidAdsPropertiesRepository(
            adsPreferencesSource = _sourcesProvider.adsPreferencesSource
        )
    }

    // Reads both the plain preferences and the secured data store; init() runs once, on the first
    // access.
    override val apiKeysRepository: ApiKeysRepository by lazy {
        ApiKeysRepository(
            preferences = _preferencesProvider.preferences,
            securedDataStore = _sourcesProvider.securedDataStore,
            log = log,
            parentCoroutineScope = generalCoroutineScope,
        ).also {
            it.init()
        }
    }

    override val premiumInformationRepository: PremiumInformationRepository by lazy {
        PremiumInformationRepository(
            _premiumInformationPreferences = _preferencesProvider.premiumInformationPreferences,
            parentCoroutineScope = generalCoroutineScope,
        ).also {
            it.init()
        }
    }

    // Shares the general scope but, unlike the other scoped repositories, is not given an init()
    // call here.
    override val googleDriveRepository: GoogleDriveRepository by lazy {
        GoogleDriveRepository(
            securedDataStore = _sourcesProvider.securedDataStore,
            log = log,
            parentCoroutineScope = generalCoroutineScope,
        )
    }

    // Combines the stored consent choice from its preference source with the Firebase service.
    override val analyticsConsentRepository: AnalyticsConsentRepository by lazy {
        AndroidAnalyticsConsentRepository(
            preferencesSource = _sourcesProvider.analyticsConsentPreferencesSource,
            firebaseService = _firebaseService,
            log = _log,
        )
    }

    // Cancelling the supervisor job also cancels every coroutine still running in
    // generalCoroutineScope. If the job was never touched, this call creates it just to cancel it.
    // Any repository first accessed afterwards receives a scope whose job is already cancelled, so
    // coroutines it launches will not run. Call this only after the repositories are no longer
    // needed.
    fun close() {
        _supervisorJob.cancel()
    }
}
