/*
 * Builds shared state objects lazily on statesCoroutineScope, which is built from
 * statesSupervisorJob. apiKeysGlobalState is created from the api keys repository, the logger and
 * that scope, and init() runs before the first caller receives it.
 */
package com.syladex.fc.mvp.providers.states

import B4.K_2
import B4.L_2
import B4.N0_2
import B4.Z_2
import B4.t0_2
import B4.y_2

import app.util2.Logger as b_2
import com.syladex.fc.domain.states.ApiKeysGlobalState
import com.syladex.fc.mvp.providers.repositories.RepositoriesProvider

class CommonStatesProvider(
    repositoriesProvider: RepositoriesProvider,
    log: b_2
) : StatesProvider {
    private val statesSupervisorJob: y_2 by lazy { N0_2.b() }
    private val statesCoroutineScope: K_2 by lazy {
        L_2.a(Z_2.a() + statesSupervisorJob)
    }

    override val apiKeysGlobalState: ApiKeysGlobalState by lazy {
        ApiKeysGlobalState(
            repositoriesProvider.apiKeysRepository,
            log,
            statesCoroutineScope
        ).also { it.init() }
    }

    /**
     * Reading statesSupervisorJob here creates it if no state was ever requested.
     */
    fun close() {
        t0_2.a_2.a(statesSupervisorJob)
    }
}
