/*
 * Packs a request to copy categories into a WorkManager Data map and rebuilds it from one by
 * looking ids up in the whole database. getData writes the destination level, then the destination
 * id only when the destination is regular, then the source ids as a long array. The Data
 * constructor reads these back through the companion helpers using the same keys. The request is
 * usable only when at least one source category resolved.
 */
package com.syladex.fc.services.data_manipulation.intents.copy

import androidx.work.Data
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.domain.value_objects.infos.DataCategoryInfo
import com.syladex.fc.services.data_manipulation.intents.GeneralDataIntent

class CopyCategoriesDataIntent : GeneralDataIntent {

    /*
    * INTENT
    * */

    val dstCategory: DataCategoryInfo
    val srcCategories: List<IBase>

    constructor(data: Data, entireDataBase: IEntireDataBase) {
        this.dstCategory = getDstCategory(data, entireDataBase)
        this.srcCategories = getSrcCategories(data, entireDataBase)
    }

    override fun getData(): Data {
        val builder = Data.Builder()
            .putInt(DST_CATEGORY_LEVEL_ID, this.dstCategory.level.id)
        val dstCategory = this.dstCategory
        // The destination id is only stored for a regular category
        if (dstCategory is DataCategoryInfo.Regular) {
            builder.putInt(DST_CATEGORY_ID, dstCategory.category.id)
        }
        // Ids are widened to Long for putLongArray and narrowed back with toInt on read, so each
        // id round-trips unchanged.
        builder.putLongArray(SRC_CATEGORIES_IDS, this.srcCategories.map { it.id.toLong() }.toLongArray())
        return builder.build()
    }

    override fun isDataValid(): Boolean {
        return this.srcCategories.isNotEmpty()
    }

    /*
    * END INTENT
    * */

    constructor(
        dstCategory: DataCategoryInfo,
        srcCategories: List<IBase>
    ) : super() {
        this.dstCategory = dstCategory
        this.srcCategories = srcCategories
    }


    companion object {

        fun getDstCategory(data: Data, entireDataBase: IEntireDataBase):
                DataCategoryInfo {
            // A missing level key falls back to ROOT, so Data written without a level decodes as a
            // copy to the root.
            val level = DataCategoryInfo.Level
                .getByIdOrDefault(
                    data.getInt(DST_CATEGORY_LEVEL_ID, DataCategoryInfo.Level.ROOT.id)
                )
            return when (level) {
                DataCategoryInfo.Level.ROOT -> DataCategoryInfo.Root
                // A regular destination needs DST_CATEGORY_ID to name an existing base: the id
                // defaults to -1 when absent, and the non-null assertion throws a
                // NullPointerException if the lookup returns null.
                DataCategoryInfo.Level.REGULAR -> DataCategoryInfo.Regular(
                    entireDataBase.getBaseById(
                        data.getInt(DST_CATEGORY_ID, -1)
                    )!!
                )
            }
        }

        fun getSrcCategories(data: Data, entireDataBase: IEntireDataBase):
                List<IBase> {
            // A missing array yields an empty list, and ids with no matching base are dropped. For
            // example, stored ids [3, 9] with only 3 present give one category, and isDataValid
            // stays true.
            return (data.getLongArray(SRC_CATEGORIES_IDS)?.toList() ?: emptyList())
                .mapNotNull { entireDataBase.getBaseById(it.toInt()) }
                .toList()
        }

        const val DST_CATEGORY_ID = "DST_CATEGORY_ID"
        const val DST_CATEGORY_LEVEL_ID = "DST_CATEGORY_LEVEL_ID"

        const val SRC_CATEGORIES_IDS = "SRC_CATEGORIES_IDS"
    }

}
