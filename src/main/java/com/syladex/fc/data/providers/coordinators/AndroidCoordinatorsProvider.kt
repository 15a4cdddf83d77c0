/*
 * Creates the app's four coordinators on first access and wires each to the preferences, models,
 * services, remote configuration and log it needs. Each coordinator is a `by lazy` property, so
 * nothing is built until a caller reads it, and later reads return the same instance. A single
 * background coroutine scope, itself lazy, is built only when the reminder coordinator is first
 * created. The data manipulation coordinator is initialised before it is handed out.
 */
package com.syladex.fc.data.providers.coordinators

import android.content.Context

import com.syladex.fc.data.coordinators.AndroidDataManipulationCoordinator
import com.syladex.fc.data.coordinators.DataManipulationCoordinator
import com.syladex.fc.data.coordinators.DefaultCategoryCoordinator
import com.syladex.fc.data.coordinators.ReminderCoordinator
import com.syladex.fc.data.coordinators.ReviewUsCoordinator
import com.syladex.fc.data.providers.models.ModelsProvider
import com.syladex.fc.infrastructure.providers.InfrastructureProvider
import com.syladex.fc.infrastructure.providers.configurations.ConfigurationsProvider
import com.syladex.fc.presentation.features.app.MainApplication

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class AndroidCoordinatorsProvider(
		context : Context,
		infrastructureProvider: InfrastructureProvider,
		configurationsProvider : ConfigurationsProvider,
		modelsProvider : ModelsProvider
) : CoordinatorsProvider {
	private val _context = context
	private val _configProviders = configurationsProvider
	private val _infrastructureProvider = infrastructureProvider
	private val _preferencesProvider = infrastructureProvider.preferences
	private val _modelsProvider = modelsProvider

	/**
	 * A SupervisorJob keeps one failing child coroutine from cancelling its siblings or the scope.
	 */
	private val _supervisorJob by lazy {
		createSupervisorJob()
	}

	private val helperCoroutineScope by lazy {
		createHelperCoroutineScope()
	}

	/**
	 * Recomputed on each read. The cast throws ClassCastException if the application context is
	 * not a MainApplication.
	 */
	private val application: MainApplication
		get() = _context.applicationContext as MainApplication

	override val defaultCategoriesCoordinator: DefaultCategoryCoordinator by lazy {
		createDefaultCategoriesCoordinator()
	}

	override val reminderCoordinator: ReminderCoordinator by lazy {
		createReminderCoordinator()
	}

	override val dataManipulationCoordinator: DataManipulationCoordinator by lazy {
		createDataManipulationCoordinator()
	}

	override val reviewUsCoordinator: ReviewUsCoordinator by lazy {
		createReviewUsCoordinator()
	}

	private fun createSupervisorJob(): CompletableJob {
		return SupervisorJob()
	}

	private fun createHelperCoroutineScope(): CoroutineScope {
		// The Default dispatcher runs work on the shared background pool. Adding the supervisor
		// job makes that job the parent of every coroutine launched in this scope.
		return CoroutineScope(Dispatchers.Default + _supervisorJob)
	}

	private fun createDataManipulationCoordinator(): AndroidDataManipulationCoordinator {
		val instance = AndroidDataManipulationCoordinator(
				application.applicationContext,
				_preferencesProvider.workerObserversPreferences,
				_infrastructureProvider.cores.log
		)
		// init runs inside the lazy block, so every reader gets a coordinator that is already
		// initialised.
		instance.init()
		return instance
	}

	private fun createDefaultCategoriesCoordinator(): DefaultCategoryCoordinator {
		return DefaultCategoryCoordinator(
				_modelsProvider.databaseModel,
				_preferencesProvider.preferences,
				_infrastructureProvider.cores.log
		)
	}

	private fun createReminderCoordinator(): ReminderCoordinator {
		return ReminderCoordinator(
				_modelsProvider.databaseModel,
				_modelsProvider.reminderModel,
				_infrastructureProvider.services.reminderService,
				_infrastructureProvider.cores.log,
				helperCoroutineScope
		)
	}

	private fun createReviewUsCoordinator() : ReviewUsCoordinator {
		return ReviewUsCoordinator(
				_preferencesProvider.reviewPreferences,
				_configProviders.remoteConfig,
				_infrastructureProvider.cores.log
		)
	}
}
