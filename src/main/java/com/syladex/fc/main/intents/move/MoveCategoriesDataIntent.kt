/*
 * Describes moving several source categories into one destination category. It is built either
 * from the objects or from IDs under the companion keys, which getData writes and the second
 * constructor reads back.
 */
package com.syladex.fc.main.intents.move

import androidx.work.g_2

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.main.intents.GeneralDataIntent

class MoveCategoriesDataIntent : GeneralDataIntent {

    companion object {
        const val DST_CATEGORY_ID = "DST_CATEGORY_ID"
        const val SRC_CATEGORIES_IDS = "SRC_CATEGORIES_IDS"
    }

    var srcCategories: List<IBase> = listOf()
        private set
    var dstCategory: IBase? = null
        private set

    override fun isDataValid(): Boolean {
        return (srcCategories.isNotEmpty()
                && dstCategory != null)
    }

    constructor(dstCategory: IBase, srcCategories: List<IBase>) : super() {
        this.dstCategory = dstCategory
        this.srcCategories = srcCategories
    }

    constructor(data: g_2, entireDataBase: IEntireDataBase): super() {
        srcCategories = listOf()
        val dstCategoryId = data.i(DST_CATEGORY_ID, -1)
        val srcCategoriesIds = data.k(SRC_CATEGORIES_IDS)?.toList() ?: listOf()

        // A negative destination ID or an empty ID list leaves dstCategory null and srcCategories
        // empty, so isDataValid returns false.
        if ((dstCategoryId < 0) || (srcCategoriesIds.isEmpty())) return

        dstCategory = entireDataBase.getBaseById(dstCategoryId)
        // IDs are narrowed from Long to Int, and mapNotNull drops any ID that getBaseById does not
        // resolve, so IDs [3, 7] with only 3 found give one category.
        this.srcCategories = srcCategoriesIds.mapNotNull { entireDataBase.getBaseById(it.toInt()) }.toList()
    }

    override fun getData(): g_2 {
        val dataBuilder = g_2.a_2()
        // Call this only when isDataValid holds, because a null dstCategory makes the !! throw.
        dataBuilder.e(DST_CATEGORY_ID, dstCategory!!.id)
        dataBuilder.f(SRC_CATEGORIES_IDS, srcCategories.map { base -> base.id.toLong() }.toLongArray())
        return dataBuilder.a()
    }
}
