/*
 * Contract through which callers read the shared ApiKeysGlobalState.
 */
package com.syladex.fc.mvp.providers.states

import com.syladex.fc.domain.states.ApiKeysGlobalState

interface StatesProvider {
    val apiKeysGlobalState: ApiKeysGlobalState
}
