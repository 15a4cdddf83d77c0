/*
 * Declares the three state holders that a provider exposes, as read-only properties.
 */
package com.syladex.fc.domain.providers.states

import com.syladex.fc.domain.states.ApiKeysGlobalState
import com.syladex.fc.domain.states.BackupStates
import com.syladex.fc.domain.states.GoogleDriveStates

interface StatesProvider {
    val apiKeysGlobalState: ApiKeysGlobalState
    val backupStates: BackupStates
    val googleDriveStates: GoogleDriveStates
}
