/*
 * Routes the export dialog's result: only LXF and XLSX file types start an export, and any other
 * type is ignored.
 */
package com.syladex.fc.presentation.features.main.view_models

import com.syladex.fc.domain.enums.files.FileType
import com.syladex.fc.presentation.value_objects.results.ExportCategoriesResult

internal suspend fun MainViewModel.exportCategoriesDialogResult(result: ExportCategoriesResult) {
    when (result.fileType) {
        FileType.LXF, FileType.XLSX -> exportCategories(result)
        else -> {}
    }
}
