/*
 * Defines the five application layers that provider implementations and the AppDependencies
 * accessors are built around.
 */
package com.syladex.fc.app.providers

import com.syladex.fc.data.providers.DataProviders
import com.syladex.fc.domain.providers.DomainProviders
import com.syladex.fc.infrastructure.providers.InfrastructureProvider
import com.syladex.fc.presentation.providers.PresentationProvider
import com.syladex.fc.services.providers.ServicesProvider

interface CleanArchitectureProvider {
    val infrastructure: InfrastructureProvider
    val data: DataProviders
    val services: ServicesProvider
    val domain: DomainProviders
    val presentation: PresentationProvider
}
