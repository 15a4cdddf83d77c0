/*
 * Holds records and sub-categories to delete from one parent category. The g_2 constructor
 * resolves the parent through IEntireDataBase, then finds each record and sub-category inside that
 * parent. getData writes the parent id, or -1 when there is none, plus both id arrays.
 */
package com.syladex.fc.main.intents.delete

import androidx.work.g_2

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.main.intents.GeneralDataIntent

class DeleteRecordsDataIntent : GeneralDataIntent {
    companion object {
        const val PARENT_CATEGORY_ID = "PARENT_CATEGORY_ID"
        const val RECORDS_IDS = "RECORDS_IDS"
        const val CATEGORIES_IDS = "CATEGORIES_IDS"
    }

    var records: List<IRecord> = emptyList<IRecord>()
         private set
    var categories: List<IBase> = emptyList<IBase>()
        private set
    var parentCategory: IBase? = null
        private set

    constructor(parentCategory: IBase, categories: List<IBase>, records: List<IRecord>) : super() {
        this.parentCategory = parentCategory
        this.categories = categories
        this.records = records
    }

    constructor(data: g_2, entireDataBase: IEntireDataBase) : super() {

        val parentCategoryId = data.i(PARENT_CATEGORY_ID, -1).toInt()
        val categoriesLongList = data.k(CATEGORIES_IDS)?.toList() ?: emptyList<Long>()
        val recordsLongList = data.k(RECORDS_IDS)?.toList() ?: emptyList<Long>()

        // A negative parent id, or both lists empty, returns early and leaves parentCategory null,
        // so isDataValid fails.
        if (parentCategoryId < 0 || (recordsLongList.isEmpty() && categoriesLongList.isEmpty())) {
            return
        }

        this.parentCategory = entireDataBase.getBaseById(parentCategoryId)
        // If the parent is not found, every lookup yields null and both lists stay empty. Ids
        // missing under the parent are skipped.
        this.records = recordsLongList.mapNotNull { this.parentCategory?.getRecorById(it.toInt()) }.toList()
        this.categories = categoriesLongList.mapNotNull { this.parentCategory?.getSubCategoryById(it.toInt()) }.toList()
    }

    override fun getData(): g_2 {
        val builder = g_2.a_2()

        // Writing -1 for a missing parent makes the g_2 constructor stop at its negative-id check.
        builder.e(PARENT_CATEGORY_ID, this.parentCategory?.id ?: -1)
        builder.f(RECORDS_IDS, this.records.map { it.id.toLong() }.toLongArray())
        builder.f(CATEGORIES_IDS, this.categories.map { it.id.toLong() }.toLongArray())

        return builder.a()
    }

    /**
     * Either list alone is enough, for example two records and no sub-categories under a resolved
     * parent.
     */
    override fun isDataValid(): Boolean {
        return this.parentCategory?.id != null &&
                (this.records.isNotEmpty() || this.categories.isNotEmpty())
    }
}
