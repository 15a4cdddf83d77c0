/*
 * Carries a request to move records and subcategories from one source category into a destination,
 * converting it to and from WorkManager Data. getData writes the destination level, the
 * destination id for a Regular destination, the source category id and two long arrays of ids. The
 * secondary constructor reverses this: it resolves the source category from the database, then
 * looks up each record and subcategory id inside that category.
 */
package com.syladex.fc.services.data_manipulation.intents.move

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.domain.value_objects.infos.DataCategoryInfo
import com.syladex.fc.services.data_manipulation.intents.GeneralDataIntent
import androidx.work.Data as InputData

class MoveRecordsDataIntent(
    val dstCategory: DataCategoryInfo,
    val srcCategory: IBase,
    val srcRecords: List<IRecord>,
    val srcSubCategories: List<IBase>,
) : GeneralDataIntent() {
    companion object {
        const val DST_CATEGORY_LEVEL_ID = "DST_CATEGORY_LEVEL_ID"
        const val DST_CATEGORY_ID = "DST_CATEGORY_ID"
        const val SRC_CATEGORY_ID = "SRC_CATEGORY_ID"
        const val SRC_RECORDS_IDS = "SRC_RECORDS_IDS"
        const val SRC_SUB_CATEGORIES_IDS = "SRC_SUB_CATEGORIES_IDS"

        /**
         * Follows the same rule as the categories intent: an absent level reads as ROOT, and only
         * REGULAR looks up DST_CATEGORY_ID. Here !! turns a null lookup into a
         * NullPointerException, so a REGULAR level needs an id the database resolves.
         */
        fun getDstCategory(data: InputData, entireDataBase: IEntireDataBase): DataCategoryInfo {
            val level = DataCategoryInfo.Level.getByIdOrDefault(
                data.getInt(
                    DST_CATEGORY_LEVEL_ID,
                    DataCategoryInfo.Level.ROOT.id
                )
            )
            return when (level) {
                DataCategoryInfo.Level.ROOT -> DataCategoryInfo.Root
                DataCategoryInfo.Level.REGULAR -> DataCategoryInfo.Regular(
                    category = entireDataBase.getBaseById(
                        data.getInt(
                            DST_CATEGORY_ID,
                            -1
                        )
                    )!!
                )
            }
        }


        fun getSrcCategory(data: InputData, entireDataBase: IEntireDataBase): IBase {
            return entireDataBase.getBaseById(data.getInt(SRC_CATEGORY_ID, -1))
        }

        /**
         * Record ids are resolved through the source category, not the whole database. An id of 7
         * stored as 7L is narrowed to 7, and ids with no match are dropped.
         */
        fun getSrcRecords(data: InputData, entireDataBase: IEntireDataBase): List<IRecord> {
            val srcCategory = getSrcCategory(data, entireDataBase)
            val ids = data.getLongArray(SRC_RECORDS_IDS)?.toList() ?: emptyList()
            return ids.mapNotNull {
                srcCategory.getRecorById(it.toInt())
            }.toList()
        }

        /**
         * This looks the source category up again from the data, so the constructor resolves it
         * three times. A missing id array gives an empty list.
         */
        fun getSrcSubCategories(data: InputData, entireDataBase: IEntireDataBase): List<IBase> {
            val srcCategory = getSrcCategory(data, entireDataBase)
            val ids = data.getLongArray(SRC_SUB_CATEGORIES_IDS)?.toList() ?: emptyList()
            return ids.mapNotNull { id ->
                srcCategory.getSubCategoryById(id.toInt())
            }.toList()
        }
    }

    constructor(data: InputData, entireDataBase: IEntireDataBase) : this(
        dstCategory = getDstCategory(data, entireDataBase),
        srcCategory = getSrcCategory(data, entireDataBase),
        srcRecords = getSrcRecords(data, entireDataBase),
        srcSubCategories = getSrcSubCategories(data, entireDataBase)
    )

    /**
     * The move is rejected only when both lists are empty after lookup; one non-empty list is
     * enough.
     */
    override fun isDataValid(): Boolean {
        return srcRecords.isNotEmpty() || srcSubCategories.isNotEmpty()
    }

    override fun getData(): InputData {
        val builder = mutableMapOf<String, Any>(
            DST_CATEGORY_LEVEL_ID to dstCategory.level.id,
        )
        if (dstCategory is DataCategoryInfo.Regular) {
            builder[DST_CATEGORY_ID] = dstCategory.category.id
        }
        // The source category id is written unconditionally, because the rebuild needs it to
        // resolve both id lists.
        builder[SRC_CATEGORY_ID] = srcCategory.id
        val ids = srcRecords.map { record -> record.id.toLong() }
        builder[SRC_RECORDS_IDS] = InputData.convertPrimitiveLongArray(ids.toLongArray())
        val subCategoriesIds = srcSubCategories.map { category -> category.id.toLong() }
        builder[SRC_SUB_CATEGORIES_IDS] = InputData.convertPrimitiveLongArray(subCategoriesIds.toLongArray())
        val data = InputData(builder)
        // The result is discarded; the call only surfaces serialization errors before the Data is
        // returned.
        InputData.toByteArrayInternal(data)
        return data
    }
}
