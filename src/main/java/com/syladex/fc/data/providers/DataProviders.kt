/*
 * Declares the four data-layer providers. In AndroidDataProviders each is built lazily on first
 * read, together with whatever it depends on.
 */
package com.syladex.fc.data.providers

import com.syladex.fc.data.providers.coordinators.CoordinatorsProvider
import com.syladex.fc.data.providers.models.ModelsProvider
import com.syladex.fc.data.providers.sources.SourcesProvider
import com.syladex.fc.domain.providers.repositories.RepositoriesProvider

interface DataProviders {
	val sources : SourcesProvider
	val repositories : RepositoriesProvider
	val models : ModelsProvider
	val coordinators : CoordinatorsProvider
}
