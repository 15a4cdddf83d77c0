/*
 * Holds a navigation selection made up of subcategories and uncategorized records.
 */
package com.syladex.fc.main.views

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IRecord

data class CategoryNavigationSelectedItems(var subCategories: List<IBase>, var records: List<IRecord>) {
    fun isEmpty(): Boolean {
        return subCategories.isEmpty() && records.isEmpty()
    }

    fun isNotEmpty(): Boolean {
        return !isEmpty()
    }

    fun getSize(): Int {
        // Each subcategory counts its records with getRecordSize(true), so subcategories holding 3
        // and 5 records plus 2 loose records give a size of 10.
        val subCatRecords = subCategories.sumOf { category -> category.getRecordSize(true) }
        val uncatRecords = records.size
        return subCatRecords + uncatRecords
    }
}
