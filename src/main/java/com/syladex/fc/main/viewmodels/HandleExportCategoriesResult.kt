/*
 * Sends an export-categories result to exportCategories only for LXF and XLSX file types; any
 * other type is dropped silently.
 */
package com.syladex.fc.main.viewmodels

import com.syladex.fc.data.path.FileType
import com.syladex.fc.presentation.value_objects.results.ExportCategoriesResult

internal suspend fun MainViewModel.handleExportCategoriesResult(result: ExportCategoriesResult) {
    when (result.fileType) {
        FileType.LXF,
        FileType.XLSX -> exportCategories(result)
        else -> {}
    }
}
