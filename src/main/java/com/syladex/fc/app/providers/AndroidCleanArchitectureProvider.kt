/*
 * Builds the app's five layer providers on demand from the MainApplication. Each layer is a lazy
 * property whose builder in the companion reads the provider's other layers. Infrastructure
 * depends only on the application. Data uses infrastructure, services uses both, domain adds
 * services and the database factory, and presentation takes all four. Reading one layer first
 * builds the layers it needs, and each layer is built once.
 */
package com.syladex.fc.app.providers

import com.syladex.fc.base.sqlite.Factory
import com.syladex.fc.data.providers.AndroidDataProviders
import com.syladex.fc.data.providers.DataProviders
import com.syladex.fc.domain.providers.DomainProviders
import com.syladex.fc.domain.providers.GeneralDomainProviders
import com.syladex.fc.infrastructure.providers.AndroidInfrastructureProvider
import com.syladex.fc.infrastructure.providers.InfrastructureProvider
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.providers.CommonPresentationProvider
import com.syladex.fc.presentation.providers.PresentationProvider
import com.syladex.fc.services.providers.AndroidServicesProvider
import com.syladex.fc.services.providers.ServicesProvider

class AndroidCleanArchitectureProvider(private val application: MainApplication) : CleanArchitectureProvider {

    /**
     * These lazy builders must not form a cycle of reads between layers, or first access would
     * recurse without end.
     */
    override val infrastructure: InfrastructureProvider by lazy { createInfrastructureProvider(this) }
    override val data: DataProviders by lazy { createDataProviders(this) }
    override val services: ServicesProvider by lazy { createServicesProvider(this) }
    override val domain: DomainProviders by lazy { createDomainProviders(this) }
    override val presentation: PresentationProvider by lazy { createPresentationProvider(this) }
    /**
     * This is set eagerly during construction. It is in place before any lazy layer runs, since
     * those only run on later access.
     */
    private val databaseFactory: Factory = Factory.getFactory()

    /**
     * The builders take the provider as a parameter rather than capturing it. Reading its layers
     * there triggers their lazy creation in dependency order.
     */
    companion object {
        private fun createInfrastructureProvider(provider:AndroidCleanArchitectureProvider): AndroidInfrastructureProvider {
                return AndroidInfrastructureProvider(provider.application)
        }

        private fun createDataProviders(provider:AndroidCleanArchitectureProvider): AndroidDataProviders {
            return AndroidDataProviders(provider.application, provider.infrastructure)
        }

        // Presentation receives both whole providers and selected parts of them, such as
        // preferences and repositories.
        private fun createPresentationProvider(provider:AndroidCleanArchitectureProvider): CommonPresentationProvider {
            return CommonPresentationProvider(
                provider.infrastructure.preferences,
                provider.data.repositories,
                provider.services,
                provider.infrastructure,
                provider.data,
                provider.domain
            )
        }

        // Reading settings and log here forces infrastructure to be built before domain.
        private fun createDomainProviders(provider:AndroidCleanArchitectureProvider): GeneralDomainProviders {
            return GeneralDomainProviders(provider.infrastructure,
                provider.data,
                provider.databaseFactory,
                provider.data.repositories,
                provider.services,
                provider.infrastructure.preferences,
                provider.infrastructure.configurations.settings,
                provider.infrastructure.cores.log)
        }

        // Reading data here first builds infrastructure, because the data builder reads it.
        private fun createServicesProvider(provider:AndroidCleanArchitectureProvider): AndroidServicesProvider {
            return AndroidServicesProvider(provider.application, provider.infrastructure, provider.data)
        }
    }


}
