/*
 * Builds use case objects from repositories, services, models, a database factory and a logger,
 * and hands each one the same generalCoroutineScope. That scope and _supervisorJob are lazy, so
 * they come into being on the first getter call or on close. Every getter builds a new instance on
 * each call, and getRepairWrongStoredCategories builds a fresh CreateCategoryUseCase through
 * getCreateCategoryUseCase. close passes _supervisorJob to t0_2.a_2.a, which affects the one scope
 * shared by every use case built here.
 */
package com.syladex.fc.mvp.providers.use_cases

import B4.K_2
import B4.L_2
import B4.N0_2
import B4.Z_2
import B4.t0_2
import B4.y_2

import app.util2.Logger as b_2
import com.syladex.fc.base.sqlite.Factory
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.mvp.providers.models.CommonModelsProvider
import com.syladex.fc.mvp.providers.preferences.PreferencesProvider
import com.syladex.fc.mvp.providers.repositories.RepositoriesProvider
import com.syladex.fc.mvp.providers.services.ServicesProvider
import com.syladex.fc.mvp.use_cases.CreateCategoryUseCase
import com.syladex.fc.mvp.use_cases.FindWrongStoredCategories
import com.syladex.fc.mvp.use_cases.InternalFolderBackup
import com.syladex.fc.mvp.use_cases.PropagatePurchaseSignal
import com.syladex.fc.mvp.use_cases.RepairWrongStoredCategories

class CommonUseCasesProvider(
    private val application: MainApplication,
    private val repositoryProvider: RepositoriesProvider,
    private val servicesProvider: ServicesProvider,
    private val preferencesProvider: PreferencesProvider,
    private val databaseFactory: Factory,
    private val log: b_2,
    private val modelsProvider: CommonModelsProvider
) : UseCasesProvider {

    /**
     * Lazy, so constructing the provider does no work; generalCoroutineScope is built from Z_2.a()
     * plus this job.
     */
    private val _supervisorJob : y_2 by lazy { N0_2.b() }
    private val generalCoroutineScope: K_2 by lazy {
        L_2.a(Z_2.a() + _supervisorJob)
    }

    fun close() {
        t0_2.a_2.a(_supervisorJob)
    }

    /**
     * Each call returns a new instance, so callers that need one shared instance must keep the
     * first one they get.
     */
    override fun getCreateCategoryUseCase(): CreateCategoryUseCase {
        return CreateCategoryUseCase(repositoryProvider.databaseRepository, generalCoroutineScope)
    }

    override fun getFindWrongStoredCategories(): FindWrongStoredCategories {
        return FindWrongStoredCategories(repositoryProvider.databaseRepository, log, generalCoroutineScope)
    }

    override fun getInternalFolderBackup(): InternalFolderBackup {
        return InternalFolderBackup(repositoryProvider.databaseRepository, log, generalCoroutineScope)
    }

    override fun getPropagatePurchaseSignal(): PropagatePurchaseSignal {
        return PropagatePurchaseSignal(
            servicesProvider.androidActivityManager,
            modelsProvider.purchaseDialogModel,
            log,
            generalCoroutineScope
        )
    }

    /**
     * Calls getCreateCategoryUseCase, so the repair use case gets its own new
     * CreateCategoryUseCase rather than one held by a caller.
     */
    override fun getRepairWrongStoredCategories(): RepairWrongStoredCategories {
        return RepairWrongStoredCategories(
            repositoryProvider.databaseRepository,
            databaseFactory,
            getCreateCategoryUseCase(),
            log,
            generalCoroutineScope
        )
    }
}
