/*
 * Bundles the selected subcategories and records that bulk actions such as deleting or resetting
 * progress work on.
 */
package com.syladex.fc.presentation.features.category_navigation.items

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IRecord

data class CategoryNavigationSelectedItems(
    var subCategories: List<IBase>,
    var records: List<IRecord>
) {
    /**
     * Each record counts once and each subcategory adds getRecordSize(true), so 2 records plus
     * subcategories of 3 and 5 give 10.
     */
    val size: Int
        get() =
            records.size + subCategories.fold(0) { accum: Int, value: IBase -> accum + value.getRecordSize(true) }

    val isEmpty: Boolean
        get() = subCategories.isEmpty() && records.isEmpty()

    fun isNotEmpty(): Boolean =
        !isEmpty

}
