/*
 * Builds the app's infrastructure object graph on demand from one Context. Each provider group is
 * a lazy property whose companion-object factory reads other lazy properties of the same instance,
 * so the first read of any group builds whatever it depends on. Callers therefore need no set-up
 * order. For example, reading managers builds cores, preferences, configurations, helpers, the
 * supervisor job and the coroutine scope first. Because default Kotlin lazy is synchronized, each
 * group is created at most once per provider instance, even if threads race on first access.
 */
package com.syladex.fc.infrastructure.providers

import android.content.Context
import com.syladex.fc.infrastructure.providers.configurations.AndroidConfigurationsProvider
import com.syladex.fc.infrastructure.providers.configurations.ConfigurationsProvider
import com.syladex.fc.infrastructure.providers.core.AndroidCoreProviders
import com.syladex.fc.infrastructure.providers.core.CoreProviders
import com.syladex.fc.infrastructure.providers.external.AndroidExternalProviders
import com.syladex.fc.infrastructure.providers.external.ExternalProviders
import com.syladex.fc.infrastructure.providers.helpers.AndroidHelpersProvider
import com.syladex.fc.infrastructure.providers.helpers.HelpersProvider
import com.syladex.fc.infrastructure.providers.managers.AndroidManagersProvider
import com.syladex.fc.infrastructure.providers.managers.ManagersProvider
import com.syladex.fc.infrastructure.providers.preferences.AndroidPreferencesProvider
import com.syladex.fc.infrastructure.providers.preferences.PreferencesProvider
import com.syladex.fc.infrastructure.providers.services.AndroidServicesProvider
import com.syladex.fc.infrastructure.providers.services.ServicesProvider
import com.syladex.fc.presentation.features.app.MainApplication
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class AndroidInfrastructureProvider(
    private val context: Context) : InfrastructureProvider
{
    // The cast throws ClassCastException if the application context is not a MainApplication.
    // Being lazy, that failure surfaces only when preferences are first built, not at
    // construction.
    private val application by lazy { castToMainApplication(context) }
    // A SupervisorJob lets one failing child coroutine fail without cancelling its siblings or the
    // job itself. This single job is the parent of the shared scope below.
    private val serviceSupervisorJob:CompletableJob by lazy { createServiceSupervisorJob() }
    // Runs on Dispatchers.Default under the supervisor job. Only the managers group receives this
    // scope.
    private val generalCoroutineScope: CoroutineScope by lazy { createGeneralCoroutineScope(this) }

    // Cores need only the raw context, and every other group's factory reads them directly or
    // through another group, so cores are always built before any other group.
    override val cores: CoreProviders by lazy { createCores(this) }
    override val preferences: PreferencesProvider by lazy {createPreferences(this)}
    override val configurations: ConfigurationsProvider by lazy {createConfigurations(this)}
    override val helpers: HelpersProvider by lazy {createHelpers(this)}
    override val externalProviders: ExternalProviders by lazy { createExternalProviders(this) }
    override val managers: ManagersProvider by lazy {createManagers(this)}
    override val services: ServicesProvider by lazy{createServices(this)}

    companion object{
        private fun castToMainApplication(context: Context):MainApplication {
            return context.applicationContext as MainApplication
        }
        private fun createServiceSupervisorJob():CompletableJob {
            return SupervisorJob()
        }

        private fun createGeneralCoroutineScope(provider: AndroidInfrastructureProvider): CoroutineScope {
            return CoroutineScope(Dispatchers.Default + provider.serviceSupervisorJob)
        }
        private fun createCores(provider: AndroidInfrastructureProvider): AndroidCoreProviders {
            return AndroidCoreProviders(provider.context)
        }
        private fun createPreferences(provider: AndroidInfrastructureProvider):AndroidPreferencesProvider {
            // Preferences receive the cast application rather than the plain context, plus only
            // the logger from cores.
            return AndroidPreferencesProvider( provider.application, provider.cores.log)
        }

        private fun createConfigurations(provider: AndroidInfrastructureProvider): AndroidConfigurationsProvider {
            return AndroidConfigurationsProvider(provider.preferences, provider.cores)
        }

        private fun createExternalProviders(provider: AndroidInfrastructureProvider): AndroidExternalProviders {
            return AndroidExternalProviders(provider.context, provider.cores)
        }

        private fun createHelpers(provider: AndroidInfrastructureProvider): AndroidHelpersProvider {
            // Helpers get the inner preferences object of the preferences provider, not the
            // provider itself, together with the full configurations group.
            return AndroidHelpersProvider(
                provider.context,
                provider.preferences.preferences,
                provider.cores,
                provider.configurations);
        }

        private fun createManagers(provider: AndroidInfrastructureProvider): AndroidManagersProvider {
            // Managers take only the settings part of configurations, and are the sole consumer of
            // the general coroutine scope.
            return AndroidManagersProvider(
                provider.context, provider.cores, provider.helpers,
                provider.preferences, provider.configurations.settings,
                provider.generalCoroutineScope);
        }

        private fun createServices(provider: AndroidInfrastructureProvider): AndroidServicesProvider {
            // Services are the only group that pulls in externalProviders, so those are built only
            // when services or externalProviders are first read.
            return AndroidServicesProvider(
                provider.context, provider.helpers, provider.preferences,
                provider.externalProviders, provider.cores.log);
        }
    }
}
