/*
 * Holds the current Google Drive synchronization info as a LiveProperty on this state's scope,
 * starting from a default SynchronizationInfo.
 */
package com.syladex.fc.domain.states

import com.syladex.fc.app.base.BaseStates
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.domain.value_objects.google_drive.SynchronizationInfo
import kotlinx.coroutines.CoroutineScope

class GoogleDriveStates internal constructor(
    parentCoroutineScope: CoroutineScope
) : BaseStates(parentCoroutineScope) {

    val synchronizationState = LiveProperty(scope, SynchronizationInfo())
}
