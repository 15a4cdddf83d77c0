/*
 * Supplies the three UI state holders, each built on first read by a synchronized lazy delegate
 * and then reused for this provider's lifetime, while a supervisor job backs a coroutine scope on
 * the default dispatcher.
 */
package com.syladex.fc.presentation.providers.states

import com.syladex.fc.presentation.states.ExportCategoriesUiStates
import com.syladex.fc.presentation.states.GeneralUiStates
import com.syladex.fc.presentation.states.ImportCategoriesUiStates
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class AndroidUiStatesProvider : UiStatesProvider {
    // Coroutines
    private val _supervisorJob: CompletableJob by lazy { SupervisorJob() }

    private val generalCoroutineScope: CoroutineScope by lazy {
        CoroutineScope(Dispatchers.Default + _supervisorJob)
    }

    override val generalUiStates: GeneralUiStates by lazy {
        GeneralUiStates()
    }

    override val importCategoriesUiStates: ImportCategoriesUiStates by lazy {
        ImportCategoriesUiStates()
    }

    override val exportCategoriesUiStates: ExportCategoriesUiStates by lazy {
        ExportCategoriesUiStates()
    }

    fun close() {
        // Reading the lazy job here creates it if it was never built, then cancels it, which also
        // cancels the scope built on it.
        _supervisorJob.cancel()
    }

}
