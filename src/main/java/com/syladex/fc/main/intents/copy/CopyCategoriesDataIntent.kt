/*
 * Describes copying several source categories into one destination category. The g_2 constructor
 * turns stored ids back into IBase objects through IEntireDataBase, and getData writes the ids of
 * the held objects under the same keys. getData needs dstCategory to be set, so callers check
 * isDataValid first.
 */
package com.syladex.fc.main.intents.copy

import androidx.work.g_2

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.main.intents.GeneralDataIntent

class CopyCategoriesDataIntent : GeneralDataIntent {
    companion object {
        const val DST_CATEGORY_ID = "DST_CATEGORY_ID"
        const val SRC_CATEGORIES_IDS = "SRC_CATEGORIES_IDS"
    }

    var srcCategories: List<IBase> = emptyList<IBase>()
        private set
    var dstCategory: IBase? = null
        private set

    constructor(dstCategory: IBase, srcCategories: List<IBase>) : super() {
        this.dstCategory = dstCategory
        this.srcCategories = srcCategories
    }

    constructor(data: g_2,
                entireDataBase: IEntireDataBase) : super() {
        val dstCategoryId = data.i(DST_CATEGORY_ID, -1).toInt()

        val srcCategoriesLongList = data.k(SRC_CATEGORIES_IDS)?.toList() ?: emptyList<Long>()

        // A negative destination id or an empty source list returns early, leaving dstCategory
        // null and srcCategories empty, so isDataValid returns false.
        if (dstCategoryId < 0 || srcCategoriesLongList.isEmpty()) {
            return
        }

        this.dstCategory = entireDataBase.getBaseById(dstCategoryId)
        // Source ids that getBaseById cannot resolve are dropped, so this list can be shorter than
        // the stored array.
        this.srcCategories = srcCategoriesLongList.mapNotNull { entireDataBase.getBaseById(it.toInt()) }.toList()
    }

    override fun getData(): g_2 {
        val builder = g_2.a_2()
        builder.e(DST_CATEGORY_ID, this.dstCategory!!.id)
        // Ids are Int; they are widened to Long for the array and narrowed back with toInt when
        // read.
        builder.f(SRC_CATEGORIES_IDS, this.srcCategories.map { it.id.toLong() }.toLongArray())

        return builder.a()
    }

    override fun isDataValid(): Boolean {
        return this.srcCategories.isNotEmpty() && this.dstCategory != null
    }
}
