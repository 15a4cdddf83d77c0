/*
 * Exposes a CleanArchitectureProvider through the AppDependencies shortcuts. Every member is a
 * getter that reads through provider on each access and stores nothing.
 */
package com.syladex.fc.app.providers

import com.syladex.fc.data.providers.DataProviders
import com.syladex.fc.domain.providers.DomainProviders
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.infrastructure.providers.InfrastructureProvider
import com.syladex.fc.presentation.providers.PresentationProvider
import com.syladex.fc.presentation.providers.view_models.ViewModelsProvider
import com.syladex.fc.services.providers.ServicesProvider

import app.util2.Localizer
import app.util2.Logger

/**
 * This class is open so a subclass can pick how the provider is obtained.
 * AppDependenciesWithContextImpl does this.
 */
open class AppDependenciesImpl(
    override val provider: CleanArchitectureProvider,
) : AppDependencies {
    /**
     * Like the other getters, reading this triggers the lazy creation of whichever layer it passes
     * through the first time.
     */
    override val localizer: Localizer
        get() = provider.infrastructure.cores.localizer

    override val log: Logger
        get() = provider.infrastructure.cores.log

    override val preferences: PreferenceParams
        get() = provider.infrastructure.preferences.preferences

    override val data: DataProviders
        get() = provider.data

    override val services: ServicesProvider
        get() = provider.services

    override val infrastructure: InfrastructureProvider
        get() = provider.infrastructure

    override val domain: DomainProviders
        get() = provider.domain

    override val presentation: PresentationProvider
        get() = provider.presentation

    /**
     * Reading this builds the presentation layer, and with it infrastructure, data, services and
     * domain.
     */
    override val viewModelProvider: ViewModelsProvider
        get() = provider.presentation.viewModelsProvider
}
