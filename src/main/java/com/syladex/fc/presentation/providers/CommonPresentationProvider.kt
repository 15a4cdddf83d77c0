/*
 * Builds the presentation layer's mediators, UI-states and view-models providers from the
 * preferences, repositories, services, infrastructure, data and domain providers, creating each
 * provider on first access. The view-models provider receives the mediators and UI-states
 * providers exposed here, so reading viewModelsProvider first also creates those two, and every
 * consumer shares the same instances. The constructor pulls the models, coordinators and settings
 * providers out of their parents once. close() shuts the three providers down.
 */
package com.syladex.fc.presentation.providers

import com.syladex.fc.data.providers.DataProviders
import com.syladex.fc.data.providers.coordinators.CoordinatorsProvider
import com.syladex.fc.data.providers.models.ModelsProvider
import com.syladex.fc.domain.providers.DomainProviders
import com.syladex.fc.domain.providers.repositories.RepositoriesProvider
import com.syladex.fc.infrastructure.providers.InfrastructureProvider
import com.syladex.fc.infrastructure.providers.configurations.settings.SettingsProvider
import com.syladex.fc.infrastructure.providers.preferences.PreferencesProvider
import com.syladex.fc.presentation.providers.mediators.CommonMediatorsProvider
import com.syladex.fc.presentation.providers.mediators.MediatorsProvider
import com.syladex.fc.presentation.providers.states.AndroidUiStatesProvider
import com.syladex.fc.presentation.providers.states.UiStatesProvider
import com.syladex.fc.presentation.providers.view_models.CommonViewModelsProvider
import com.syladex.fc.presentation.providers.view_models.ViewModelsProvider
import com.syladex.fc.services.providers.ServicesProvider

class CommonPresentationProvider(
    private val _preferencesProvider: PreferencesProvider,
    private val _repositoryProvider: RepositoriesProvider,
    private val _servicesProvider: ServicesProvider,
    private val _infrastructureProvider: InfrastructureProvider,
    dataProviders: DataProviders,
    private val _domainProvider: DomainProviders,
) : PresentationProvider {
    /**
     * These three are read from their parent providers while this object is constructed, not
     * lazily.
     */
    private val _modelsProvider: ModelsProvider = dataProviders.models
    private val _settingsProvider: SettingsProvider = _infrastructureProvider.configurations.settings
    private val _coordinatorsProvider: CoordinatorsProvider = dataProviders.coordinators

    override val mediatorsProvider: MediatorsProvider by lazy {
        CommonMediatorsProvider()
    }

    override val uiStatesProvider: UiStatesProvider by lazy {
        AndroidUiStatesProvider()
    }

    /**
     * Passes the mediatorsProvider and uiStatesProvider properties rather than new objects, so
     * view models talk to the same mediators and UI states as other callers.
     */
    override val viewModelsProvider: ViewModelsProvider by lazy {
        CommonViewModelsProvider(
            _preferencesProvider = _preferencesProvider,
            _repositoryProvider = _repositoryProvider,
            _modelsProvider = _modelsProvider,
            _mediatorsProvider = mediatorsProvider,
            _servicesProvider = _servicesProvider,
            _infrastructureProvider = _infrastructureProvider,
            _domainProvider = _domainProvider,
            _settingsProvider = _settingsProvider,
            _coordinatorsProvider = _coordinatorsProvider,
            _uiStatesProvider = uiStatesProvider,
        )
    }

    /**
     * The casts hold because each lazy initializer creates exactly that concrete type. Reading a
     * lazy property here builds it if it was never accessed, so close() can construct a provider
     * just to close it. Mediators are cancelled first and view models closed last.
     */
    fun close() {
        (mediatorsProvider as CommonMediatorsProvider).close()
        (uiStatesProvider as AndroidUiStatesProvider).close()
        (viewModelsProvider as CommonViewModelsProvider).close()
    }
}
