/*
 * Bundles what a category export needs: the destination path, the IBase items to write, the file
 * type and the file name.
 */
package com.syladex.fc.domain.value_objects.input_infos

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.domain.enums.files.FileType
import com.syladex.fc.infrastructure.helpers.files.value_objects.PathInformation

data class ExportCategoriesInputInfo(
    val pathInformation: PathInformation,
    val categories: List<IBase>,
    val fileType: FileType,
    val fileName: String
)
