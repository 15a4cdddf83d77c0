/*
 * Declares read-only access to the general, import-categories and export-categories UI state
 * holders, which AndroidUiStatesProvider supplies as lazily built instances.
 */
package com.syladex.fc.presentation.providers.states

import com.syladex.fc.presentation.states.ExportCategoriesUiStates
import com.syladex.fc.presentation.states.GeneralUiStates
import com.syladex.fc.presentation.states.ImportCategoriesUiStates

interface UiStatesProvider {

    val generalUiStates: GeneralUiStates
    val importCategoriesUiStates: ImportCategoriesUiStates
    val exportCategoriesUiStates: ExportCategoriesUiStates
}
