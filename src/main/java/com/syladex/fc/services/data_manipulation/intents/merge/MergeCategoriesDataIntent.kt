/*
 * Describes merging source categories and records into one destination category, carried through
 * WorkManager Data. Records are stored as a single parent id plus a long array of record ids, so
 * on decode only records found under the first record's parent come back. The Data constructor
 * decodes each part with a companion helper and delegates to the primary constructor, which
 * derives that parent from the first record.
 */
package com.syladex.fc.services.data_manipulation.intents.merge

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.domain.value_objects.infos.DataCategoryInfo
import com.syladex.fc.services.data_manipulation.intents.GeneralDataIntent
import androidx.work.Data as InputData

class MergeCategoriesDataIntent : GeneralDataIntent {
    val dstCategory: DataCategoryInfo.Regular
    val srcCategories: List<IBase>
    val srcRecords: List<IRecord>
    val srcParentCategoryForRecords : IBase?

    companion object {
        const val DST_CATEGORY_ID = "DST_CATEGORY_ID"
        const val SRC_CATEGORIES_IDS = "SRC_CATEGORIES_IDS"
        const val SRC_PARENT_CATEGORY_ID_FOR_RECORDS = "SRC_PARENT_CATEGORY_ID_FOR_RECORDS"
        const val SRC_RECORDS_IDS = "SRC_RECORDS_IDS"

        fun getDstCategory(data: InputData, entireDataBase: IEntireDataBase) : DataCategoryInfo.Regular {
            // A missing key gives -1, which is still passed to getBaseById, and the result is
            // wrapped unchanged.
            val dstCategoryID = data.getInt(DST_CATEGORY_ID, -1)
            val category = entireDataBase.getBaseById(dstCategoryID);
            return DataCategoryInfo.Regular(category)
        }

        fun getSrcCategories(data: InputData, entireDataBase: IEntireDataBase) : List<IBase> {
            val srcCategoriesIDs = data.getLongArray(SRC_CATEGORIES_IDS)?.toList() ?: emptyList()
            return srcCategoriesIDs.mapNotNull {
                entireDataBase.getBaseById(it.toInt())
            }.toList()
        }

        // It returns the source records, not a category. The parent id must be non-negative, the
        // id list non-empty and the parent must resolve, otherwise it returns an empty list. Ids
        // not found under that parent are skipped.
        fun getSrcParentCategoryForRecords(data: InputData, entireDataBase: IEntireDataBase) : List<IRecord> {
            val srcParentCategoryIDForRecords = data.getInt(SRC_PARENT_CATEGORY_ID_FOR_RECORDS, -1);
            val srcRecordsIDs = data.getLongArray(SRC_RECORDS_IDS)?.toList() ?: emptyList()
            val result: ArrayList<IRecord> = arrayListOf()
            if (srcParentCategoryIDForRecords >= 0 && srcRecordsIDs.isNotEmpty()) {
                entireDataBase.getBaseById(srcParentCategoryIDForRecords)?.let { parentCategory ->
                    result.addAll(srcRecordsIDs.mapNotNull { parentCategory.getRecorById(it.toInt())
                    })
                }
            }
            return result
        }
    }

    constructor(dstCategory: DataCategoryInfo.Regular,
                srcCategories: List<IBase>,
                srcRecords: List<IRecord>) {
        this.dstCategory = dstCategory
        this.srcCategories = srcCategories;
        this.srcRecords = srcRecords
        // Takes the parent of the first record only; with no records the parent is null and
        // getData writes -1 for it.
        this.srcParentCategoryForRecords = if (srcRecords.isEmpty() == false) {
            srcRecords.firstOrNull()?.parentCategory
        } else null
    }


    /**
     * The third helper's record list becomes srcRecords, and the primary constructor then
     * recomputes srcParentCategoryForRecords from it.
     */
    constructor(data: InputData, entireDataBase: IEntireDataBase) : this(
        getDstCategory(data, entireDataBase),
        getSrcCategories(data, entireDataBase),
        getSrcParentCategoryForRecords(data, entireDataBase)
    )

    override fun getData(): InputData {
        val data = mapOf(
            Pair(DST_CATEGORY_ID, dstCategory.category.id),
            Pair(SRC_CATEGORIES_IDS, InputData.convertPrimitiveLongArray(srcCategories.map { it.id.toLong() }.toLongArray())),
            Pair(SRC_PARENT_CATEGORY_ID_FOR_RECORDS, srcParentCategoryForRecords?.id ?: -1),
            Pair(SRC_RECORDS_IDS, InputData.convertPrimitiveLongArray(srcRecords.map { it.id.toLong() }.toLongArray())),
        )
        val inputData = InputData(data)
        InputData.toByteArrayInternal(inputData)
        return inputData
    }

    /**
     * A merge needs at least one source category or record; the destination is not checked here.
     */
    override fun isDataValid(): Boolean {
        return this.srcCategories.isEmpty() == false || this.srcRecords.isEmpty() == false
    }
}
