/*
 * Groups the domain layer's four provider families (repositories, domain services, states and use
 * cases) behind one interface, so callers reach them all through one object.
 */
package com.syladex.fc.domain.providers

import com.syladex.fc.domain.providers.repositories.RepositoriesProvider
import com.syladex.fc.domain.providers.services.DomainServicesProvider
import com.syladex.fc.domain.providers.states.StatesProvider
import com.syladex.fc.domain.providers.use_cases.UseCasesProvider

interface DomainProviders {

    val repositories: RepositoriesProvider
    val services: DomainServicesProvider
    val states: StatesProvider
    val useCases: UseCasesProvider
}
