/*
 * Builds the data layer's four providers for Android, each only when it is first read. Every
 * property is a `by lazy` block, and the factories read one another. Repositories and models read
 * sources for the database, and coordinators read models, so the first read of coordinators also
 * builds models and sources. The context, database factory, localizer and log are captured once,
 * at construction, and shared.
 */
package com.syladex.fc.data.providers

import android.content.Context

import com.syladex.fc.base.sqlite.Factory
import com.syladex.fc.data.providers.coordinators.AndroidCoordinatorsProvider
import com.syladex.fc.data.providers.coordinators.CoordinatorsProvider
import com.syladex.fc.data.providers.models.CommonModelsProvider
import com.syladex.fc.data.providers.models.ModelsProvider
import com.syladex.fc.data.providers.repositories.CommonRepositoriesProvider
import com.syladex.fc.data.providers.sources.AndroidSourcesProviders
import com.syladex.fc.data.providers.sources.SourcesProvider
import com.syladex.fc.domain.providers.repositories.RepositoriesProvider
import com.syladex.fc.infrastructure.providers.InfrastructureProvider

class AndroidDataProviders(context: Context, infrastructure: InfrastructureProvider) : DataProviders {
	/**
	 * Holds the application context, which is what repositories and coordinators receive.
	 */
	private val _applicationContext = context.applicationContext
	private val _databaseFactory = Factory.getFactory()
	private val _localizer = infrastructure.cores.localizer
	private val _log = infrastructure.cores.log

	override val sources: SourcesProvider by lazy {
		// Sources get the context exactly as it was passed to the constructor, captured by this
		// lambda, not _applicationContext.
		createSources(context, infrastructure)
	}

	override val repositories : RepositoriesProvider by lazy {
		createRepositories(infrastructure)
	}

	override val models : ModelsProvider by lazy {
		createModels(infrastructure)
	}

	override val coordinators : CoordinatorsProvider by lazy {
		createCoordinators(infrastructure)
	}

	/**
	 * Reading sources here builds the sources provider first if it has not been read yet. The same
	 * instance is passed both for its database and as sourcesProvider.
	 */
	private fun createRepositories(provider: InfrastructureProvider): CommonRepositoriesProvider {
		return CommonRepositoriesProvider(
				applicationContext = _applicationContext,
				databaseFactory = _databaseFactory,
				database = sources.dataBaseSource.dataBase,
				preferencesProvider = provider.preferences,
				sourcesProvider = sources,
				firebaseService = provider.services.firebaseService,
				localizer = _localizer,
				log = _log
		)
	}

	private fun createSources(context: Context, provider : InfrastructureProvider) : AndroidSourcesProviders {
		return AndroidSourcesProviders(
				context,
				provider,
				_log
		)
	}

	/**
	 * Takes both the database and the template database from the one lazily built sources
	 * instance.
	 */
	private fun createModels(provider : InfrastructureProvider) : CommonModelsProvider{
		return CommonModelsProvider(
				sources.dataBaseSource.dataBase,
				provider,
				sources,
				sources.templateDatabaseSource
		)
	}

	/**
	 * Reading models here builds the models provider, and through it sources, if neither has been
	 * read yet.
	 */
	private fun createCoordinators(provider : InfrastructureProvider) : AndroidCoordinatorsProvider{
		return AndroidCoordinatorsProvider(
				context = _applicationContext,
				infrastructureProvider = provider,
				configurationsProvider = provider.configurations,
				modelsProvider = models
		)
	}
}
