/*
 * Groups the state of a category export into three properties that share one private coroutine
 * scope: a result signal, the list of IBase items to export (empty at start) and the export path
 * (null until set).
 */
package com.syladex.fc.presentation.states

import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.SignalProperty
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.infrastructure.helpers.files.value_objects.PathInformation
import com.syladex.fc.presentation.value_objects.results.ExportCategoriesResult
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class ExportCategoriesUiStates {
    private val _supervisorJob: CompletableJob = SupervisorJob()
    /**
     * The SupervisorJob keeps a failing child coroutine from cancelling this scope and the other
     * properties' work.
     */
    private val _scope: CoroutineScope = CoroutineScope(Dispatchers.Default + _supervisorJob)
    val exportCategoriesResult: SignalProperty<ExportCategoriesResult> = SignalProperty(_scope)
    val exportCategories: LiveProperty<List<IBase>> = LiveProperty(_scope, emptyList())
    val exportCategoriesPath: LiveProperty<PathInformation?> = LiveProperty(_scope, null)

}
