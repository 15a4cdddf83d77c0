/*
 * Describes deleting records and subcategories that all belong to one parent category, carried
 * through WorkManager Data. Only the parent id is stored as a single int. The record and category
 * ids are long arrays resolved relative to that parent, so an id belonging to another category is
 * dropped on decode.
 */
package com.syladex.fc.services.data_manipulation.intents.delete

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.services.data_manipulation.intents.GeneralDataIntent
import androidx.work.Data as InputData

class DeleteRecordsDataIntent : GeneralDataIntent {
    var parentCategory: IBase? = null; private set
    var categories: List<IBase> = emptyList(); private set
    var records: List<IRecord> = emptyList(); private set

    companion object {
        const val PARENT_CATEGORY_ID = "PARENT_CATEGORY_ID"
        const val CATEGORIES_IDS = "CATEGORIES_IDS"
        const val RECORDS_IDS = "RECORDS_IDS"
    }

    constructor(parentCategory: IBase, categories: List<IBase>, records: List<IRecord>) {
        this.parentCategory = parentCategory
        this.categories = categories
        this.records = records
    }

    constructor(data: InputData, entireDataBase: IEntireDataBase) {
        // -1 marks an absent parent. The block below needs a non-negative id and at least one
        // non-empty id list, otherwise all three properties keep their defaults.
        val parentCategoryID = data.getInt(PARENT_CATEGORY_ID, -1)
        val categoriesIDs = data.getLongArray(CATEGORIES_IDS)?.toList() ?: emptyList()
        val recordsIDs = data.getLongArray(RECORDS_IDS)?.toList() ?: emptyList()

        if (parentCategoryID >= 0 && (recordsIDs.isNotEmpty() || categoriesIDs.isNotEmpty())) {
            this.parentCategory = entireDataBase.getBaseById(parentCategoryID)

            // If the parent id no longer resolves, parentCategory is null and both lists end up
            // empty, so isDataValid returns false.
            this.records = recordsIDs.mapNotNull {
                parentCategory?.getRecorById(it.toInt())
            }.toList()
            this.categories = categoriesIDs.mapNotNull {
                parentCategory?.getSubCategoryById(it.toInt())
            }.toList()
        }
    }

    override fun getData(): InputData {
        // Writes -1 when there is no parent, matching the default that the Data constructor reads
        // back.
        val data = mapOf(
            Pair(PARENT_CATEGORY_ID, parentCategory?.id ?: -1),
            Pair(RECORDS_IDS, InputData.convertPrimitiveLongArray(records.map { it.id.toLong() }.toLongArray())),
            Pair(CATEGORIES_IDS, InputData.convertPrimitiveLongArray(categories.map { it.id.toLong() }.toLongArray())),
        )
        val inputData = InputData(data)
        InputData.toByteArrayInternal(inputData)
        return inputData
    }

    override fun isDataValid(): Boolean {
        return this.parentCategory != null && (this.records.isEmpty() == false || this.categories.isEmpty() == false)
    }
}
