/*
 * Describes moving records and subcategories out of one source category into a destination
 * category. getData writes all four companion keys, and the second constructor reads them back.
 * That constructor looks up both categories in the IEntireDataBase, and it looks up records and
 * subcategories only through the resolved source category, so an ID that does not belong to it is
 * not found.
 */
package com.syladex.fc.main.intents.move

import androidx.work.g_2

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.main.intents.GeneralDataIntent

class MoveRecordsDataIntent : GeneralDataIntent {

    companion object {
        const val DST_CATEGORY_ID = "DST_CATEGORY_ID"
        const val SRC_CATEGORY_ID = "SRC_CATEGORY_ID"
        const val SRC_RECORDS_IDS = "SRC_RECORDS_IDS"
        const val SRC_SUB_CATEGORIES_IDS = "SRC_SUB_CATEGORIES_IDS"
    }

    var srcRecords: List<IRecord> = listOf()
        private set
    var srcSubCategories: List<IBase> = listOf()
        private set
    var srcCategory: IBase? = null
        private set
    var dstCategory: IBase? = null
        private set

    /**
     * The data is valid when both categories are set and there is at least one record or
     * subcategory to move.
     */
    override fun isDataValid(): Boolean {
        return (srcCategory != null
                && dstCategory != null
                && (srcRecords.isNotEmpty() || srcSubCategories.isNotEmpty()))
    }

    constructor(
        dstCategory: IBase,
        srcCategory: IBase,
        srcRecords: List<IRecord>,
        srcSubCategories: List<IBase>
    ) : super() {
        this.dstCategory = dstCategory
        this.srcCategory = srcCategory
        this.srcRecords = srcRecords
        this.srcSubCategories = srcSubCategories
    }

    constructor(data: g_2, entireDataBase: IEntireDataBase): super() {
        srcSubCategories = listOf()
        val dstCategoryId = data.i(DST_CATEGORY_ID, -1)
        val srcCategoryId = data.i(SRC_CATEGORY_ID, -1)
        val srcRecordsIds = data.k(SRC_RECORDS_IDS)?.toList() ?: listOf()
        val srcSubCategoriesIds = data.k(SRC_SUB_CATEGORIES_IDS)?.toList() ?: listOf()

        // The constructor returns early on a negative category ID, or when both ID lists are
        // empty. Every field then keeps its default, so isDataValid returns false.
        if ((dstCategoryId < 0) || (srcCategoryId < 0) || (srcRecordsIds.isEmpty() && srcSubCategoriesIds.isEmpty())) return

        srcCategory = entireDataBase.getBaseById(srcCategoryId)
        dstCategory = entireDataBase.getBaseById(dstCategoryId)
        // If srcCategory did not resolve, the ?. call yields null for every ID, so both lists end
        // up empty and isDataValid fails.
        this.srcRecords = srcRecordsIds.mapNotNull { recordId -> srcCategory?.getRecorById(recordId.toInt()) }.toList()
        this.srcSubCategories = srcSubCategoriesIds.mapNotNull { subCatId -> srcCategory?.getSubCategoryById(subCatId.toInt()) }.toList()
    }

    override fun getData(): g_2 {
        val dataBuilder = g_2.a_2()
        // Both !! checks throw when a category is null, so call this only after isDataValid
        // returns true.
        dataBuilder.e(DST_CATEGORY_ID, dstCategory!!.id)
        dataBuilder.e(SRC_CATEGORY_ID, srcCategory!!.id)
        dataBuilder.f(SRC_RECORDS_IDS, srcRecords.map { record -> record.id.toLong() }.toLongArray())
        dataBuilder.f(SRC_SUB_CATEGORIES_IDS, srcSubCategories.map { subCategory -> subCategory.id.toLong() }.toLongArray())
        return dataBuilder.a()
    }
}
