/*
 * Builds the application's graph of providers on demand. Every provider except the database
 * factory is a lazy property, created on first read and reused afterwards. Each provider gets its
 * dependencies by reading the other lazy properties, so providers are built in the order they are
 * first read, not the order they are declared. The private backing fields for services, models,
 * helpers and mediators are returned unchanged by their public getters, so both names give the
 * same instance.
 */
package com.syladex.fc.mvp.providers.general

import U2.Localizer
import app.util2.Logger
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.syladex.fc.base.sqlite.Factory
import com.syladex.fc.data.providers.AndroidDataProviders
import com.syladex.fc.data.providers.DataProviders
import com.syladex.fc.domain.providers.DomainProviders
import com.syladex.fc.domain.providers.GeneralDomainProviders
import com.syladex.fc.infrastructure.providers.AndroidInfrastructureProvider
import com.syladex.fc.infrastructure.providers.InfrastructureProvider
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.mvp.providers.helpers.AndroidHelperProvider
import com.syladex.fc.mvp.providers.helpers.HelpersProvider
import com.syladex.fc.mvp.providers.managers.AndroidManagersProvider
import com.syladex.fc.mvp.providers.managers.ManagersProvider
import com.syladex.fc.mvp.providers.mediators.CommonMediatorsProvider
import com.syladex.fc.mvp.providers.mediators.MediatorsProvider
import com.syladex.fc.mvp.providers.models.CommonModelsProvider
import com.syladex.fc.mvp.providers.models.ModelsProvider
import com.syladex.fc.mvp.providers.preferences.AndroidPreferencesProvider
import com.syladex.fc.mvp.providers.preferences.PreferencesProvider
import com.syladex.fc.mvp.providers.repositories.CommonRepositoriesProvider
import com.syladex.fc.mvp.providers.repositories.RepositoriesProvider
import com.syladex.fc.mvp.providers.services.AndroidServicesProvider
import com.syladex.fc.mvp.providers.services.ServicesProvider
import com.syladex.fc.mvp.providers.settings.AndroidSettingsProvider
import com.syladex.fc.mvp.providers.settings.SettingsProvider
import com.syladex.fc.mvp.providers.sources.CommonSourcesProvider
import com.syladex.fc.mvp.providers.sources.SourcesProvider
import com.syladex.fc.presentation.providers.CommonPresentationProvider
import com.syladex.fc.presentation.providers.PresentationProvider

class AndroidGeneralProvider constructor(
    application: MainApplication,
    log: Logger,
    localizer: Localizer,
    remoteFirebaseConfig: FirebaseRemoteConfig
) : GeneralProvider {
    private val _application: MainApplication = application

    /**
     * The only member built eagerly, when this provider is constructed; the same factory instance
     * goes to both the repositories and the domain providers.
     */
    private val _databaseFactory = Factory.getFactory()
    private val _log: Logger = log
    private val _localizer: Localizer = localizer
    private val _remoteFirebaseConfig = remoteFirebaseConfig

    /**
     * Read by almost every other provider, so it is usually among the first built.
     */
    override val preferencesProvider: PreferencesProvider by lazy { AndroidPreferencesProvider(_application, _log) }
    /**
     * Reading this first builds repositories, which in turn builds data and sources; data builds
     * infrastructure, and preferences is built as well. Then it passes those instances to the
     * services constructor.
     */
    private val _servicesProvider: ServicesProvider by lazy {
        AndroidServicesProvider(
            _application, _remoteFirebaseConfig, repositoriesProvider, infrastructureProvider,
            dataProviders, preferencesProvider
        )
    }
    /**
     * The database and template lists are read from dataProviders.sources at the moment this
     * provider is built, and are passed to its constructor.
     */
    private val _modelsProvider: ModelsProvider by lazy {
        CommonModelsProvider(
            dataProviders.sources.dataBaseList,
            sourcesProvider,
            preferencesProvider,
            dataProviders.sources.templateDatabaseList,
            _servicesProvider
        )
    }
    private val _helpersProvider: HelpersProvider by lazy {
        AndroidHelperProvider(
            _application,
            preferencesProvider, _modelsProvider, _servicesProvider
        )
    }
    private val _mediatorsProvider: MediatorsProvider by lazy {
        CommonMediatorsProvider()
    }

    /**
     * Building managers first builds services, then settings, which reuses that same services
     * instance.
     */
    override val managersProvider: ManagersProvider by lazy {
        AndroidManagersProvider(_application, servicesProvider, settingsProvider)
    }
    override val settingsProvider: SettingsProvider by lazy {
        AndroidSettingsProvider(
            _application, _log, servicesProvider, preferencesProvider
        )
    }

    override val sourcesProvider: SourcesProvider by lazy {
        CommonSourcesProvider(
            _application, preferencesProvider, _log
        )
    }

    /**
     * No dependency chain starting here leads back to repositories itself; a lazy initializer that
     * read its own property would re-enter itself.
     */
    override val repositoriesProvider: RepositoriesProvider by lazy {
        CommonRepositoriesProvider(
            _application, _databaseFactory, dataProviders.sources.dataBaseList,
            preferencesProvider, sourcesProvider, _localizer, _log
        )
    }

    override val infrastructureProvider: InfrastructureProvider by lazy {
        AndroidInfrastructureProvider(
            _application, _log
        )
    }

    override val dataProviders: DataProviders by lazy {
        AndroidDataProviders(_application, infrastructureProvider, _log)
    }

    override val domainProvider: DomainProviders by lazy {
        GeneralDomainProviders(
            infrastructureProvider, _databaseFactory, repositoriesProvider, servicesProvider,
            preferencesProvider, _modelsProvider, managersProvider, settingsProvider,
            _log
        )
    }

    /**
     * The widest consumer: a first read here builds nearly the whole graph, including domain,
     * which itself pulls in managers, settings and models. The only thing it does not pull in is
     * the database factory, which already exists from construction.
     */
    override val presentationProvider: PresentationProvider by lazy {
        CommonPresentationProvider(
            preferencesProvider, repositoriesProvider, _modelsProvider, _mediatorsProvider,
            servicesProvider, infrastructureProvider, domainProvider, managersProvider,
            settingsProvider, _helpersProvider
        )
    }

    /**
     * Returns the private lazy field, so internal users and outside callers share one services
     * instance.
     */
    override val servicesProvider: ServicesProvider
        get() = _servicesProvider

    override val helpersProvider: HelpersProvider
        get() = _helpersProvider

    override val mediatorsProvider: MediatorsProvider
        get() = _mediatorsProvider

    override val modelsProvider: ModelsProvider
        get() = _modelsProvider

}
