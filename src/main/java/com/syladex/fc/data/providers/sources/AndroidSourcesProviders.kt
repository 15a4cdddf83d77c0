/*
 * Supplies the data sources that the repositories read from. Each source is built once, on first
 * access, from the application context, the infrastructure provider and the logger. The two
 * database sources are initialised with init() immediately after construction. The secured store,
 * the ads source and the analytics consent source require the application context to be a
 * MainApplication.
 */
package com.syladex.fc.data.providers.sources

import android.content.Context
import app.util2.Logger
import com.syladex.fc.data.sources.AdsPreferencesSource
import com.syladex.fc.data.sources.AnalyticsConsentPreferencesSource
import com.syladex.fc.data.sources.AndroidAnalyticsConsentPreferencesSource
import com.syladex.fc.data.sources.AndroidDataBaseSource
import com.syladex.fc.data.sources.AndroidTemplateDatabaseSource
import com.syladex.fc.data.sources.LanguagePreferencesSource
import com.syladex.fc.data.sources.SecuredDataStore
import com.syladex.fc.domain.repositories.DatabaseSource
import com.syladex.fc.domain.repositories.TemplateDatabaseSource
import com.syladex.fc.infrastructure.providers.InfrastructureProvider
import com.syladex.fc.presentation.features.app.MainApplication
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class AndroidSourcesProviders(
    context : Context,
    infrastructureProvider : InfrastructureProvider,
    log: Logger,
) : SourcesProvider {

    /**
     * Only the application context is kept, and the later MainApplication casts depend on that.
     */
    private val _applicationContext = context.applicationContext
    private val _infrastructureProvider : InfrastructureProvider = infrastructureProvider
    private val _log: Logger = log

    private val domainSupervisorJob : CompletableJob by lazy {
        SupervisorJob()
    }
    private val generalCoroutineScope: CoroutineScope by lazy {
        CoroutineScope(Dispatchers.Default + domainSupervisorJob)
    }

    /**
     * The system environment comes from the infrastructure services. init() runs before the first
     * caller gets the instance.
     */
    override val dataBaseSource : DatabaseSource by lazy {
        AndroidDataBaseSource(
                    applicationContext = _applicationContext,
                    _systemEnvironment = _infrastructureProvider.services.systemEnvironment,
                    _log = log
                )
                .also { it.init() }
    }

    /**
     * Like the main database source, it is initialised inside the lazy block on first access.
     */
    override val templateDatabaseSource: TemplateDatabaseSource by lazy {
        AndroidTemplateDatabaseSource(
            applicationContext = _applicationContext,
            log = log
        ).also {
            it.init()
        }
    }

    /**
     * Reads from the shared preferences exposed by the infrastructure provider rather than from
     * the context.
     */
    override val languageSource : LanguagePreferencesSource by lazy  {
        LanguagePreferencesSource(
            preferences = _infrastructureProvider.preferences.preferences.sharedPreference
        )
    }

    /**
     * The cast throws ClassCastException when the application class is not MainApplication, so on
     * such a setup the first access to this property fails.
     */
    override val securedDataStore: SecuredDataStore by lazy {
        SecuredDataStore(
            _application = _applicationContext as MainApplication,
            _log = _log,
        )
    }

    /**
     * Same MainApplication precondition as securedDataStore.
     */
    override val adsPreferencesSource: AdsPreferencesSource by lazy {
        AdsPreferencesSource(
            application = _applicationContext as MainApplication
        )
    }

    /**
     * Same MainApplication precondition as securedDataStore.
     */
    override val analyticsConsentPreferencesSource: AnalyticsConsentPreferencesSource by lazy {
        AndroidAnalyticsConsentPreferencesSource(
            application = _applicationContext as MainApplication
        )
    }
}
