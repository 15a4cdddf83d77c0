/*
 * Holds a single Boolean signal property for the Google Drive intro result, built on a private
 * scope that runs on the default dispatcher under a supervisor job.
 */
package com.syladex.fc.presentation.states

import com.syladex.fc.app.properties.SignalProperty
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class GeneralUiStates {
    private val _supervisorJob: CompletableJob = SupervisorJob()
    private val _scope: CoroutineScope =
        CoroutineScope(Dispatchers.Default + _supervisorJob)
    val googleDriveIntroResult: SignalProperty<Boolean> = SignalProperty(_scope)
}
