/*
 * Declares the provider groups the infrastructure exposes. Each is a read-only property, so an
 * implementation chooses when each group is created. The Android implementation builds each one
 * lazily on first read.
 */
package com.syladex.fc.infrastructure.providers

import com.syladex.fc.infrastructure.providers.configurations.ConfigurationsProvider
import com.syladex.fc.infrastructure.providers.core.CoreProviders
import com.syladex.fc.infrastructure.providers.external.ExternalProviders
import com.syladex.fc.infrastructure.providers.helpers.HelpersProvider
import com.syladex.fc.infrastructure.providers.managers.ManagersProvider
import com.syladex.fc.infrastructure.providers.preferences.PreferencesProvider
import com.syladex.fc.infrastructure.providers.services.ServicesProvider

interface InfrastructureProvider {
    val configurations: ConfigurationsProvider;
    val cores: CoreProviders;
    val externalProviders: ExternalProviders;
    val helpers: HelpersProvider;
    val managers: ManagersProvider;
    val preferences: PreferencesProvider;
    val services: ServicesProvider;
}
