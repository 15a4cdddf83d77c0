/*
 * Holds a list of categories to delete, given directly or rebuilt from an id array in a g_2
 * through IEntireDataBase, and writes their ids back under CATEGORIES_IDS.
 */
package com.syladex.fc.main.intents.delete

import androidx.work.g_2

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.main.intents.GeneralDataIntent

class DeleteCategoriesDataIntent : GeneralDataIntent {
    companion object {
        const val CATEGORIES_IDS = "CATEGORIES_IDS"
    }

    var categories: List<IBase> = emptyList<IBase>()
        private set

    constructor(categories: List<IBase>) : super() {
        this.categories = categories
    }

    constructor(data: g_2, entireDataBase: IEntireDataBase) : super() {

        val categoriesLongList = data.k(CATEGORIES_IDS)?.toList() ?: emptyList<Long>()
        if (categoriesLongList.isEmpty()) {
            return
        }

        // Ids with no matching base are dropped; if none match, the list stays empty and
        // isDataValid returns false.
        this.categories = categoriesLongList.mapNotNull { entireDataBase.getBaseById(it.toInt()) }.toList()
    }

    override fun getData(): g_2 {
        val builder = g_2.a_2()

        builder.f(CATEGORIES_IDS, this.categories.map { it.id.toLong() }.toLongArray())

        return builder.a()
    }

    override fun isDataValid(): Boolean {
        return this.categories.isNotEmpty()
    }
}
