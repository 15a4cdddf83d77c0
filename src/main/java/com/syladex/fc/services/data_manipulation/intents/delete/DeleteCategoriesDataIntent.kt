/*
 * Carries the categories to delete through WorkManager Data. The first constructor takes the
 * categories directly, and getData flattens them to a long array of their ids. The second
 * constructor rebuilds the list by looking each id up in the database and drops ids that no longer
 * resolve.
 */
package com.syladex.fc.services.data_manipulation.intents.delete

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.services.data_manipulation.intents.GeneralDataIntent
import androidx.work.Data as InputData

class DeleteCategoriesDataIntent : GeneralDataIntent {
    var categories: List<IBase> = emptyList(); private set

    companion object {
        const val CATEGORIES_IDS = "CATEGORIES_IDS"
    }

    constructor(categories: List<IBase>) {
        this.categories = categories
    }

    constructor(data: InputData, entireDataBase: IEntireDataBase) {
        // A missing key yields an empty list, so categories stays empty and isDataValid reports
        // false.
        val categoriesIDs = data.getLongArray(CATEGORIES_IDS)?.toList() ?: emptyList()
        if (categoriesIDs.isNotEmpty()) {
            this.categories = categoriesIDs.mapNotNull {
                entireDataBase.getBaseById(it.toInt())
            }.toList()
        }
    }

    override fun getData(): InputData {
        val data = mapOf(
            Pair(CATEGORIES_IDS, InputData.convertPrimitiveLongArray(categories.map { it.id.toLong() }.toLongArray())),
        )
        val inputData = InputData(data)
        InputData.toByteArrayInternal(inputData)
        return inputData
    }

    override fun isDataValid(): Boolean {
        return this.categories.isEmpty() == false
    }
}
