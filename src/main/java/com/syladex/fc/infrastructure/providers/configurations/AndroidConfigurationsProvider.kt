/*
 * Groups remote config and settings. Each is built lazily on first read from the constructor
 * parameters captured in the lazy lambdas, and the companion factories pick the Android
 * implementations.
 */
package com.syladex.fc.infrastructure.providers.configurations

import com.syladex.fc.infrastructure.providers.configurations.remote_config.AndroidRemoteConfigProvider
import com.syladex.fc.infrastructure.providers.configurations.remote_config.RemoteConfigProvider
import com.syladex.fc.infrastructure.providers.configurations.settings.AndroidSettingsProvider
import com.syladex.fc.infrastructure.providers.configurations.settings.SettingsProvider
import com.syladex.fc.infrastructure.providers.core.CoreProviders
import com.syladex.fc.infrastructure.providers.preferences.PreferencesProvider

class AndroidConfigurationsProvider(
    preferencesProvider: PreferencesProvider, cores: CoreProviders
)
    : ConfigurationsProvider {

    /**
     * Remote config depends only on cores, so reading it never forces creation of settings or
     * touches preferences.
     */
    override val remoteConfig: RemoteConfigProvider by lazy { createRemoteConfig(cores) }
    override val settings: SettingsProvider by lazy { createSettings(preferencesProvider, cores) }

    companion object {
        private fun createRemoteConfig(providers: CoreProviders): RemoteConfigProvider {
            return AndroidRemoteConfigProvider(providers)
        }

        private fun createSettings(
            provider: PreferencesProvider,
            providers: CoreProviders): SettingsProvider {
            // Settings receive the whole preferences provider but only the logger from cores.
            return AndroidSettingsProvider(provider, providers.log)
        }
    }
}
