/*
 * Import outcome type plus the ids of imported categories, empty by default.
 */
package com.syladex.fc.infrastructure.value_objects

import com.syladex.fc.infrastructure.enums.ImportResultType

data class ImportResultInfo(
    val type: ImportResultType,
    val importedCategoriesIds: List<Int> = emptyList()
)
