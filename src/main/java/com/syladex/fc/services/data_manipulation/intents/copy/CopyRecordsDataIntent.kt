/*
 * Packs a request to copy selected records and sub-categories out of one source category into a
 * destination, and rebuilds that request from a WorkManager Data map. getData writes the
 * destination level, the destination id for a regular destination, the source category id and two
 * id arrays. The Data constructor decodes each field through the companion helpers using the same
 * keys. Records and sub-categories are resolved through the source category rather than the whole
 * database. The request is usable when either list is non-empty.
 */
package com.syladex.fc.services.data_manipulation.intents.copy

import androidx.work.Data
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.domain.value_objects.infos.DataCategoryInfo
import com.syladex.fc.services.data_manipulation.intents.GeneralDataIntent

class CopyRecordsDataIntent : GeneralDataIntent {

    /*
    * INTENT
    * */

    val dstCategory: DataCategoryInfo
    val srcCategory: IBase
    val srcRecords: List<IRecord>
    val srcSubCategories: List<IBase>

    constructor(data: Data, entireDataBase: IEntireDataBase) {
        this.dstCategory = getDstCategory(data, entireDataBase)
        this.srcCategory = getSrcCategory(data, entireDataBase)
        // Each of the next two helpers resolves the source category again from the same Data, so
        // the source lookup runs three times per decode.
        this.srcRecords = getSrcRecords(data, entireDataBase)
        this.srcSubCategories = getSrcSubCategories(data, entireDataBase)
    }

    override fun getData(): Data {
        val builder = Data.Builder()
            .putInt(DST_CATEGORY_LEVEL_ID, this.dstCategory.level.id)
        val dstCategory = this.dstCategory
        // The destination id is only stored for a regular category
        if (dstCategory is DataCategoryInfo.Regular) {
            builder.putInt(DST_CATEGORY_ID, dstCategory.category.id)
        }
        builder.putInt(SRC_CATEGORY_ID, this.srcCategory.id)
        // Record ids and sub-category ids travel in separate arrays because each kind is looked up
        // through a different method of the source category on read.
        builder.putLongArray(SRC_RECORDS_IDS, this.srcRecords.map { it.id.toLong() }.toLongArray())
        builder.putLongArray(SRC_SUB_CATEGORIES_IDS, this.srcSubCategories.map { it.id.toLong() }.toLongArray())
        return builder.build()
    }

    override fun isDataValid(): Boolean {
        // Either kind of selection is enough; for example, two records and no sub-categories still
        // make a valid copy.
        return this.srcRecords.isNotEmpty() || this.srcSubCategories.isNotEmpty()
    }

    /*
    * END INTENT
    * */

    constructor(
        dstCategory: DataCategoryInfo,
        srcCategory: IBase,
        srcRecords: List<IRecord>,
        srcSubCategories: List<IBase>
    ) : super() {
        this.dstCategory = dstCategory
        this.srcCategory = srcCategory
        this.srcRecords = srcRecords
        this.srcSubCategories = srcSubCategories
    }


    companion object {

        fun getDstCategory(data: Data, entireDataBase: IEntireDataBase):
                DataCategoryInfo {
            // As in the category copy intent, an absent level decodes to ROOT.
            val level = DataCategoryInfo.Level
                .getByIdOrDefault(data.getInt(DST_CATEGORY_LEVEL_ID,
                    DataCategoryInfo.Level.ROOT.id)
                )
            return when (level) {
                DataCategoryInfo.Level.ROOT ->
                    DataCategoryInfo.Root
                // A regular level needs DST_CATEGORY_ID to resolve, because the lookup result is
                // asserted non-null.
                DataCategoryInfo.Level.REGULAR -> DataCategoryInfo.Regular(
                    entireDataBase
                        .getBaseById(data.getInt(DST_CATEGORY_ID, -1))!!
                )
            }
        }

        fun getSrcCategory(data: Data, entireDataBase: IEntireDataBase): IBase {
            // The source id defaults to -1 when the key is absent, and is passed to getBaseById as
            // it stands.
            return entireDataBase.getBaseById(data.getInt(SRC_CATEGORY_ID, -1))
        }

        fun getSrcRecords(data: Data, entireDataBase: IEntireDataBase):
                List<IRecord> {
            // Records are looked up by id within the source category, and ids not found there are
            // dropped. With stored ids [4, 7] and only 7 in the source, one record is returned.
            val srcCategory = getSrcCategory(data, entireDataBase)
            return (data.getLongArray(SRC_RECORDS_IDS)?.toList() ?: emptyList())
                .mapNotNull { srcCategory.getRecorById(it.toInt()) }
                .toList()
        }

        fun getSrcSubCategories(data: Data, entireDataBase: IEntireDataBase):
                List<IBase> {
            // Sub-category ids are resolved through the source category's getSubCategoryById. A
            // missing array gives an empty list, and unmatched ids are dropped.
            val srcCategory = getSrcCategory(data, entireDataBase)
            return (data.getLongArray(SRC_SUB_CATEGORIES_IDS)?.toList() ?: emptyList())
                .mapNotNull { srcCategory.getSubCategoryById(it.toInt()) }
                .toList()
        }

        const val DST_CATEGORY_ID = "DST_CATEGORY_ID"
        const val DST_CATEGORY_LEVEL_ID = "DST_CATEGORY_LEVEL_ID"

        const val SRC_CATEGORY_ID = "SRC_CATEGORY_ID"
        const val SRC_RECORDS_IDS = "SRC_RECORDS_IDS"
        const val SRC_SUB_CATEGORIES_IDS = "SRC_SUB_CATEGORIES_IDS"
    }

}
