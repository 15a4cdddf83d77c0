/*
 * Packs a request to move categories under a destination into WorkManager Data, and rebuilds that
 * request from the Data. getData writes the destination level, the destination id only for a
 * Regular destination, and the source ids as a long array. The secondary constructor reads these
 * keys back through the companion helpers and resolves them against the database.
 */
package com.syladex.fc.services.data_manipulation.intents.move

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.domain.value_objects.infos.DataCategoryInfo
import com.syladex.fc.services.data_manipulation.intents.GeneralDataIntent
import androidx.work.Data as InputData

class MoveCategoriesDataIntent(
    val dstCategory: DataCategoryInfo,
    val srcCategories: List<IBase>,
) : GeneralDataIntent() {
    companion object {
        const val DST_CATEGORY_LEVEL_ID = "DST_CATEGORY_LEVEL_ID"
        const val DST_CATEGORY_ID = "DST_CATEGORY_ID"
        const val SRC_CATEGORIES_IDS = "SRC_CATEGORIES_IDS"

        /**
         * Rebuilds the destination: an absent level key reads as ROOT's id, and only a REGULAR
         * level looks up DST_CATEGORY_ID, which reads as -1 when absent.
         */
        fun getDstCategory(data: InputData, entireDataBase: IEntireDataBase): DataCategoryInfo {
            val level = DataCategoryInfo.Level.getByIdOrDefault(
                data.getInt(
                    DST_CATEGORY_LEVEL_ID,
                    DataCategoryInfo.Level.ROOT.id
                )
            )
            val categoryId = data.getInt(DST_CATEGORY_ID, -1)
            return when (level) {
                DataCategoryInfo.Level.ROOT -> DataCategoryInfo.Root
                DataCategoryInfo.Level.REGULAR -> DataCategoryInfo.Regular(category = entireDataBase.getBaseById(categoryId))
            }
        }


        fun getSrcCategories(data: InputData, entireDataBase: IEntireDataBase): List<IBase> {
            // Ids travel as longs and are narrowed back to Int. A missing array yields an empty
            // list, and ids whose lookup returns null are dropped.
            val ids = data.getLongArray(SRC_CATEGORIES_IDS)?.toList() ?: emptyList()
            return ids.mapNotNull { id -> entireDataBase.getBaseById(id.toInt()) }.toList()
        }
    }

    constructor(data: InputData, entireDataBase: IEntireDataBase) : this(
        dstCategory = getDstCategory(data, entireDataBase),
        srcCategories = getSrcCategories(data, entireDataBase),
    )

    /**
     * Valid only when at least one source category survived the lookup.
     */
    override fun isDataValid(): Boolean {
        return srcCategories.isNotEmpty()
    }

    override fun getData(): InputData {
        val builder = mutableMapOf<String, Any>(
            DST_CATEGORY_LEVEL_ID to dstCategory.level.id,
        )
        if (dstCategory is DataCategoryInfo.Regular) {
            builder[DST_CATEGORY_ID] = dstCategory.category.id
        }
        val ids = srcCategories.map { category -> category.id.toLong() }
        builder[SRC_CATEGORIES_IDS] = InputData.convertPrimitiveLongArray(ids.toLongArray())
        val data = InputData(builder)
        // The byte array is discarded; the call only makes any serialization error surface here,
        // before the Data is returned.
        InputData.toByteArrayInternal(data)
        return data
    }
}
