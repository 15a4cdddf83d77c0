/*
 * Pairs an exported file's name with its FileType.
 */
package com.syladex.fc.presentation.value_objects.results

import com.syladex.fc.domain.enums.files.FileType

data class ExportCategoriesResult(
    val fileName: String,
    val fileType: FileType
)
