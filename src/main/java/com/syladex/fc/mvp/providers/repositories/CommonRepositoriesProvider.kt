/*
 * Builds the app's repositories on demand and caches each one, wiring them to the preference and
 * source providers and to a single coroutine scope on the Default dispatcher. Because every
 * repository is a lazy property, reading one may first build the ones it depends on; for example,
 * languageRepository pulls in databaseRepository. Several repositories have init called before
 * they are returned. close cancels the supervisor job behind the shared scope, which stops the
 * coroutines the repositories launched there.
 */
package com.syladex.fc.mvp.providers.repositories

import U2.Localizer
import app.util2.Logger as Log
import android.content.Context
import com.syladex.fc.base.sqlite.Factory
import com.syladex.fc.data.DataBaseList
import com.syladex.fc.data_layer.repositories.AndroidAdsPropertiesRepository
import com.syladex.fc.data_layer.repositories.ApiKeysRepository
import com.syladex.fc.data_layer.repositories.AppPropertiesRepository
import com.syladex.fc.data_layer.repositories.DatabaseRepository
import com.syladex.fc.data_layer.repositories.LanguageRepository
import com.syladex.fc.data_layer.repositories.PremiumInformationRepository
import com.syladex.fc.domain.repositories.AdsPropertiesRepository
import com.syladex.fc.domain.repositories.GoogleDriveRepository
import com.syladex.fc.mvp.providers.preferences.PreferencesProvider
import com.syladex.fc.mvp.providers.sources.SourcesProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

class CommonRepositoriesProvider(applicationContext: Context,
                                 private val _databaseFactory: Factory,
                                 private val _dataBaseList: DataBaseList,
                                 private val _preferencesProvider: PreferencesProvider,
                                 private val _sourcesProvider: SourcesProvider,
                                 private val _localizer: Localizer,
                                 private val _log: Log
) : RepositoriesProvider {


    private val _applicationContext = applicationContext.applicationContext
    /**
     * A SupervisorJob keeps one failing child coroutine from cancelling the others started in the
     * shared scope.
     */
    private val _supervisorJob: Job by lazy {
        SupervisorJob()
    }

    private val generalCoroutineScope: CoroutineScope by lazy {
        CoroutineScope(Dispatchers.Default + _supervisorJob)
    }

    override val databaseRepository: DatabaseRepository by lazy {
        // init runs inside the lazy block, so no caller sees the repository before it is
        // initialised; if init throws, the value stays unset and the next read tries again.
        val rep = DatabaseRepository(_databaseFactory, _dataBaseList, generalCoroutineScope)
        rep.init()
        rep
    }

    override val languageRepository: LanguageRepository by lazy {
        LanguageRepository(databaseRepository, _sourcesProvider.languageSource, generalCoroutineScope).also {
           it.init()
        }
    }

    override val appPropertiesRepository: AppPropertiesRepository by lazy {
        AppPropertiesRepository(_applicationContext, _localizer, _preferencesProvider.preferences, _log)
    }

    override val adsPropertiesRepository: AdsPropertiesRepository by lazy {
        AndroidAdsPropertiesRepository(_sourcesProvider.adsPreferencesSource)
    }

    override val apiKeysRepository: ApiKeysRepository by lazy {
        // Passing appPropertiesRepository here builds it, along with its PreferenceParams, on the
        // first read of this property.
        ApiKeysRepository(
            _preferencesProvider.preferences,
            _sourcesProvider.securedPreferencesSource,
            _sourcesProvider.securedDataStore,
            appPropertiesRepository,
            _log,
            generalCoroutineScope
        ).also {
            it.init()
        }
    }

    override val premiumInformationRepository: PremiumInformationRepository by lazy {
        PremiumInformationRepository(_preferencesProvider.premiumInformationPreferences, generalCoroutineScope)
    }

    override val googleDriveRepository: GoogleDriveRepository by lazy {
        GoogleDriveRepository(_sourcesProvider.securedDataStore, _log, generalCoroutineScope).also {
            it.init()
        }
    }

    /**
     * If this runs before any repository has touched the scope, it creates the job and cancels it
     * at once, so a scope built afterwards starts out cancelled.
     */
    fun close() {
        _supervisorJob.cancel()
    }
}
