/*
 * Declares the read-only set of providers that one general provider exposes, covering every layer
 * from data and infrastructure up to presentation. Consumers can depend on this contract rather
 * than on the Android builder.
 */
package com.syladex.fc.mvp.providers.general

import com.syladex.fc.data.providers.DataProviders
import com.syladex.fc.domain.providers.DomainProviders
import com.syladex.fc.infrastructure.providers.InfrastructureProvider
import com.syladex.fc.mvp.providers.helpers.HelpersProvider
import com.syladex.fc.mvp.providers.managers.ManagersProvider
import com.syladex.fc.mvp.providers.mediators.MediatorsProvider
import com.syladex.fc.mvp.providers.models.ModelsProvider
import com.syladex.fc.mvp.providers.preferences.PreferencesProvider
import com.syladex.fc.mvp.providers.repositories.RepositoriesProvider
import com.syladex.fc.mvp.providers.services.ServicesProvider
import com.syladex.fc.mvp.providers.settings.SettingsProvider
import com.syladex.fc.mvp.providers.sources.SourcesProvider
import com.syladex.fc.presentation.providers.PresentationProvider

/**
 * In the Android implementation each property is created lazily on first read and then returns the
 * same instance.
 */
interface GeneralProvider {

    val dataProviders: DataProviders
    val infrastructureProvider: InfrastructureProvider
    val domainProvider: DomainProviders
    val repositoriesProvider: RepositoriesProvider
    val servicesProvider: ServicesProvider
    val sourcesProvider: SourcesProvider
    val managersProvider: ManagersProvider
    val settingsProvider: SettingsProvider
    val modelsProvider: ModelsProvider
    val helpersProvider: HelpersProvider
    val mediatorsProvider: MediatorsProvider
    val presentationProvider: PresentationProvider
    /**
     * Shared by almost every other provider in the Android implementation.
     */
    val preferencesProvider: PreferencesProvider
}
