/*
 * Assembles the domain layer from data, infrastructure and service providers. States, use cases
 * and domain services are each created lazily on first access. Use cases pull in both services and
 * states, and services pull in states, so states is always built first, whichever is requested.
 * Domain services get a coroutine scope on the Default dispatcher under one supervisor job, while
 * repositories are read from the data providers on each access.
 */
package com.syladex.fc.domain.providers

import com.syladex.fc.base.sqlite.Factory
import com.syladex.fc.data.providers.DataProviders
import com.syladex.fc.domain.providers.repositories.RepositoriesProvider
import com.syladex.fc.domain.providers.services.CommonDomainServicesProvider
import com.syladex.fc.domain.providers.services.DomainServicesProvider
import com.syladex.fc.domain.providers.states.CommonStatesProvider
import com.syladex.fc.domain.providers.states.StatesProvider
import com.syladex.fc.domain.providers.use_cases.CommonUseCasesProvider
import com.syladex.fc.domain.providers.use_cases.UseCasesProvider
import com.syladex.fc.infrastructure.providers.InfrastructureProvider
import com.syladex.fc.infrastructure.providers.configurations.settings.SettingsProvider
import com.syladex.fc.infrastructure.providers.preferences.PreferencesProvider
import com.syladex.fc.services.providers.ServicesProvider

import app.util2.Logger

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class GeneralDomainProviders(
    infrastructureProvider: InfrastructureProvider,
    dataProviders: DataProviders,
    databaseFactory: Factory,
    repositoriesProvider: RepositoriesProvider,
    servicesProvider: ServicesProvider,
    preferencesProvider: PreferencesProvider,
    settingsProvider: SettingsProvider,
    log: Logger
) : DomainProviders {

    companion object {

        private fun createSupervisorJob(): CompletableJob {
            // A supervisor job keeps one failing child coroutine from cancelling its siblings or
            // the scope itself.
            return SupervisorJob()
        }

        private fun createGeneralCoroutineScope(providers: GeneralDomainProviders): CoroutineScope {
            // Reading domainSupervisorJob here creates it if needed, so every coroutine launched
            // through this scope, including work by the Google signers, is a child of that one
            // job.
            return CoroutineScope(Dispatchers.Default + providers.domainSupervisorJob)
        }

        private fun createStatesProvider(
            preferencesProvider: PreferencesProvider,
            repositoriesProvider: RepositoriesProvider,
            infrastructureProvider: InfrastructureProvider,
            log: Logger
        ): CommonStatesProvider {
            return CommonStatesProvider(preferencesProvider, repositoriesProvider, infrastructureProvider, log)
        }
    }

    /**
     * Getter bodies cannot see constructor parameters, so the repositories getter needs this
     * stored copy, while the lazy blocks capture their parameters directly.
     */
    private val _dataProviders: DataProviders = dataProviders

    /**
     * NONE means no locking: these lazies assume first access comes from one thread at a time,
     * otherwise an initializer may run twice.
     */
    private val domainSupervisorJob: CompletableJob
        by lazy(LazyThreadSafetyMode.NONE, ::createSupervisorJob)

    private val generalCoroutineScope: CoroutineScope
            by lazy(LazyThreadSafetyMode.NONE) { createGeneralCoroutineScope(this) }

    override val states: StatesProvider
            by lazy(LazyThreadSafetyMode.NONE) {
                createStatesProvider(
                    preferencesProvider,
                    repositoriesProvider,
                    infrastructureProvider,
                    log
                )
            }

    override val useCases: UseCasesProvider
            by lazy(LazyThreadSafetyMode.NONE) {
                // Reading services and states here builds both of them, and states is built before
                // services would need it.
                CommonUseCasesProvider(
                    infrastructureProvider,
                    services,
                    states,
                    repositoriesProvider,
                    servicesProvider,
                    databaseFactory,
                    log,
                    settingsProvider,
                    dataProviders.models
                )
            }

    override val services: DomainServicesProvider
        by lazy(LazyThreadSafetyMode.NONE) {
            // Passing states means building services also builds states, and generalCoroutineScope
            // becomes the parent scope for both Google signers.
            CommonDomainServicesProvider(
                states,
                dataProviders,
                infrastructureProvider,
                repositoriesProvider,
                preferencesProvider,
                log,
                generalCoroutineScope
            )
        }

    /**
     * Not cached: each read returns dataProviders.repositories, not the repositoriesProvider
     * argument given to states, use cases and services.
     */
    override val repositories: RepositoriesProvider
        get() = _dataProviders.repositories
}
