/*
 * Dispatches the chosen import option to its matching start routine: local import, import with
 * remote, or Google Sheets import.
 */
package com.syladex.fc.presentation.features.main.view_models

import com.syladex.fc.presentation.bottom_sheets.imports.ImportOptionsType

internal fun MainViewModel.importCategoriesDialogResult(type: ImportOptionsType) {
    when (type) {
        ImportOptionsType.ImportLocal -> onStartImportLocal()
        ImportOptionsType.ImportWithRemote -> onStartImportWithRemote()
        ImportOptionsType.ImportGoogleSheets -> startGoogleSheetImport()
    }
}
