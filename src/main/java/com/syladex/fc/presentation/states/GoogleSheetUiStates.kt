/*
 * Holds a nullable signal for the selected Google Sheet result. The signal is backed by its own
 * scope on the Default dispatcher, under a standalone SupervisorJob that has no parent.
 */
package com.syladex.fc.presentation.states

import U2.GoogleSheetResult
import com.syladex.fc.mvp.properties.SignalProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class GoogleSheetUiStates {
    private val _supervisorJob = SupervisorJob()
    private val _scope = CoroutineScope(Dispatchers.Default + _supervisorJob)

    val selectedGoogleSheetResult: SignalProperty<GoogleSheetResult?> = SignalProperty(_scope)
}
