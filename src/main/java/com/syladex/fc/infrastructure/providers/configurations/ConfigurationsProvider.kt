/*
 * Contract exposing user settings and remote configuration as two read-only properties.
 */
package com.syladex.fc.infrastructure.providers.configurations

import com.syladex.fc.infrastructure.providers.configurations.remote_config.RemoteConfigProvider
import com.syladex.fc.infrastructure.providers.configurations.settings.SettingsProvider

interface ConfigurationsProvider {
    val settings: SettingsProvider;
    val remoteConfig: RemoteConfigProvider;
}
