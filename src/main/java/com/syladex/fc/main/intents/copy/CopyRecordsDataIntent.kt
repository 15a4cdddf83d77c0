/*
 * Describes copying chosen records and sub-categories from one source category into a destination
 * category. The g_2 constructor resolves both categories by id through IEntireDataBase. It then
 * looks up each record and sub-category inside the source category, not the destination. getData
 * writes all four id sets back under the same keys and needs both categories to be set.
 */
package com.syladex.fc.main.intents.copy

import androidx.work.g_2

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.main.intents.GeneralDataIntent

class CopyRecordsDataIntent : GeneralDataIntent {
    companion object {
        const val DST_CATEGORY_ID = "DST_CATEGORY_ID"
        const val SRC_CATEGORY_ID = "SRC_CATEGORY_ID"
        const val SRC_RECORDS_IDS = "SRC_RECORDS_IDS"
        const val SRC_SUB_CATEGORIES_IDS = "SRC_SUB_CATEGORIES_IDS"
    }

    var srcRecords: List<IRecord> = emptyList<IRecord>()
        private set
    var srcSubCategories: List<IBase> = emptyList<IBase>()
        private set
    private var srcCategory: IBase? = null
    var dstCategory: IBase? = null
        private set

    constructor(dstCategory: IBase, srcCategory: IBase,
                records: List<IRecord>, subCategories: List<IBase>) : super() {
        this.dstCategory = dstCategory
        this.srcCategory = srcCategory
        this.srcRecords = records
        this.srcSubCategories = subCategories
    }

    constructor(inputData: g_2, entireDataBase: IEntireDataBase) : super() {

        val dstCategoryId = inputData.i(DST_CATEGORY_ID, -1).toInt()
        val srcCategoryId = inputData.i(SRC_CATEGORY_ID, -1).toInt()

        val recordsLongList = inputData.k(SRC_RECORDS_IDS)?.toList() ?: emptyList<Long>()
        val subCategoriesLongList = inputData.k(SRC_SUB_CATEGORIES_IDS)?.toList() ?: emptyList<Long>()
        // Either list may be empty by itself. The constructor returns early, with everything null
        // or empty, only when both lists are empty or a category id is negative.
        if (dstCategoryId < 0 || srcCategoryId < 0 ||
                (recordsLongList.isEmpty() && subCategoriesLongList.isEmpty())) {
            return
        }

        this.srcCategory = entireDataBase.getBaseById(srcCategoryId)
        this.dstCategory = entireDataBase.getBaseById(dstCategoryId)
        // If the source category is not found, every record and sub-category lookup yields null
        // and both lists end up empty. Ids that are not found inside the source are skipped.
        this.srcRecords = recordsLongList.mapNotNull { this.srcCategory?.getRecorById(it.toInt()) }.toList()
        this.srcSubCategories = subCategoriesLongList.mapNotNull { this.srcCategory?.getSubCategoryById(it.toInt()) }.toList()
    }

    override fun getData(): g_2 {
        val builder = g_2.a_2()
        builder.e(DST_CATEGORY_ID, this.dstCategory!!.id)
        builder.e(SRC_CATEGORY_ID, this.srcCategory!!.id)
        builder.f(SRC_RECORDS_IDS, this.srcRecords.map { it.id.toLong() }.toLongArray())
        builder.f(SRC_SUB_CATEGORIES_IDS, this.srcSubCategories.map { it.id.toLong() }.toLongArray())

        return builder.a()
    }

    /**
     * For example, one record and no sub-categories with both categories resolved is valid; no
     * records and no sub-categories is not.
     */
    override fun isDataValid(): Boolean {
        return this.srcCategory != null && this.dstCategory != null &&
                (this.srcRecords.isNotEmpty() || this.srcSubCategories.isNotEmpty())
    }
}
