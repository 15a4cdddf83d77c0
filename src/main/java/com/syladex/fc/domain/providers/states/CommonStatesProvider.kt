/*
 * Lazily builds three state objects from injected providers. Each is created on first access,
 * started with create(), and handed one shared coroutine scope. That scope runs on
 * Dispatchers.Default under a SupervisorJob, so one failing child of the job does not cancel its
 * siblings. close() cancels that job, which stops every coroutine that is a child of the scope.
 */
package com.syladex.fc.domain.providers.states

import com.syladex.fc.domain.providers.repositories.RepositoriesProvider
import com.syladex.fc.domain.states.ApiKeysGlobalState
import com.syladex.fc.domain.states.BackupStates
import com.syladex.fc.domain.states.GoogleDriveStates
import com.syladex.fc.infrastructure.providers.InfrastructureProvider
import com.syladex.fc.infrastructure.providers.preferences.PreferencesProvider
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import app.util2.Logger

class CommonStatesProvider(
    preferencesProvider: PreferencesProvider,
    repositoriesProvider: RepositoriesProvider,
    infrastructureProvider: InfrastructureProvider,
    log: Logger
) : StatesProvider {

    /**
     * The job is lazy too, so it exists only once the scope is first built. Calling close() before
     * any state is touched creates the job just to cancel it.
     */
    private val statesSupervisorJob: CompletableJob by lazy { buildStatesSupervisorJob() }

    private val statesCoroutineScope: CoroutineScope by lazy { buildStatesCoroutineScope() }

    override val apiKeysGlobalState: ApiKeysGlobalState by lazy {
        buildApiKeysGlobalState(
            repositoriesProvider = repositoriesProvider,
            log = log
        )
    }

    override val backupStates: BackupStates by lazy {
        buildBackupStates(
            preferencesProvider = preferencesProvider,
            infrastructureProvider = infrastructureProvider
        )
    }

    override val googleDriveStates: GoogleDriveStates by lazy {
        buildGoogleDriveStates()
    }

    private fun buildStatesSupervisorJob() = SupervisorJob()

    private fun buildStatesCoroutineScope() =
        CoroutineScope(Dispatchers.Default + statesSupervisorJob)

    /**
     * apply { create() } runs once, right after construction, so callers always get an already
     * started state. The lazy property ensures one instance per provider.
     */
    private fun buildApiKeysGlobalState(
        repositoriesProvider: RepositoriesProvider,
        log: Logger
    ) = ApiKeysGlobalState(
        apiKeysRepository = repositoriesProvider.apiKeysRepository,
        _log = log,
        parentCoroutineScope = statesCoroutineScope
    ).apply { create() }

    private fun buildBackupStates(
        preferencesProvider: PreferencesProvider,
        infrastructureProvider: InfrastructureProvider
    ) = BackupStates(
        _preferences = preferencesProvider.preferences,
        _pathHelper = infrastructureProvider.helpers.pathHelper,
        _uriResolver = infrastructureProvider.helpers.uriResolver,
        parentCoroutineScope = statesCoroutineScope
    ).apply { create() }

    private fun buildGoogleDriveStates() =
        GoogleDriveStates(statesCoroutineScope).apply { create() }

    /**
     * Cancellation is permanent: states first accessed after close() get a scope whose coroutines
     * start already cancelled.
     */
    fun close() {
        statesSupervisorJob.cancel()
    }
}
