/*
 * Holds the chosen import option as one live property whose starting value is ImportLocal. The
 * property runs on a private scope built on the default dispatcher and a supervisor job, so a
 * failing child does not cancel it.
 */
package com.syladex.fc.presentation.states

import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.presentation.bottom_sheets.imports.ImportOptionsType
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class ImportCategoriesUiStates {
    private val _supervisorJob: CompletableJob = SupervisorJob()
    private val _scope: CoroutineScope = CoroutineScope(Dispatchers.Default + _supervisorJob)
    val importCategories: LiveProperty<ImportOptionsType> = LiveProperty(_scope, ImportOptionsType.ImportLocal)
}
