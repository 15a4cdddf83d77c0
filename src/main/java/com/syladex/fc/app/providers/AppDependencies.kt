/*
 * Describes one access point to the app's layer providers and their most-used members. Code can
 * take these as a single dependency instead of walking the provider tree itself.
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
 * The shortcut members such as log, preferences and viewModelProvider sit beside the full layer
 * providers reachable through provider.
 */
interface AppDependencies {
    val provider: CleanArchitectureProvider
    val localizer: Localizer
    val log: Logger
    val preferences: PreferenceParams
    val data: DataProviders
    val services: ServicesProvider
    val infrastructure: InfrastructureProvider
    val domain: DomainProviders
    val presentation: PresentationProvider
    val viewModelProvider: ViewModelsProvider
}
